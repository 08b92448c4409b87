/*
 * Checked exception for vCalendar errors, created with or without a message.
 */
package cn.solvodor.glasssync.vcalendar;

public class VCalendarException extends Exception{

	public VCalendarException(){}
	public VCalendarException(String s){
		super(s);
	}
}
