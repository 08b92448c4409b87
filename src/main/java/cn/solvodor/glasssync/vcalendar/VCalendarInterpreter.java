package cn.solvodor.glasssync.vcalendar;

/**
 * Receives the callbacks produced while a vCalendar is parsed.
 *
 */
public interface VCalendarInterpreter {
	/**
	 * Called when parsing starts.
	 */
	void start();
	/**
	 * Called when parsing is completed.
	 */
	void end();

	
	/**
	 * Called when an Event is started.
	 */
	void startEntry();
	/**
	 * Called when an Event is ended.
	 */
	void endEntry();

	
	/**
	 * Called before a property is parsed.
	 */
	void startProperty();
	/**
	 * Called after a property has been parsed.
	 */
	void endProperty();
	/**
	 * Called once the property group has been read
	 * 
	 * @param group:
	 *            the group found
	 */
	void propertyGroup(String group);
	/**
	 * Called once the property name has been read
	 * 
	 * @param propertyName:
	 *            the property name found
	 */
	void propertyName(String propertyName);
	/**
	 * Called once the property param type has been read
	 * 
	 * @param type:
	 *            the property param type found
	 */
	void propertyParamType(String type);
	/**
	 * Called once the property param value has been read
	 * 
	 * @param value:
	 *            the property param value found
	 */
	
	void propertyParamValue(String value);
	/**
	 * propertyValue is when a property value is read
	 * 
	 * @param value:
	 *            the property value found
	 */
	void propertyValue(String value);
}
