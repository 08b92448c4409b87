/*
 * Contract for a serializable record whose values are set and read by either a Column or a string
 * key, and which reports its ProjoType.
 */
package cn.solvodor.glasssync.data;

import cn.solvodor.glasssync.Column;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public interface Projo extends Serializable {

	ProjoType getType();

	void put(Column column, Object obj);
	void put(String key,Object obj);
	Object get(String key);
	Object get(Column column);
	EnumSet<? extends Column> getColumn();
	Set<String> keySet();
	
}
