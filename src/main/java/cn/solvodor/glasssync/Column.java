/*
 * Describes a serializable column as a string key plus a value class.
 */
package cn.solvodor.glasssync;

import java.io.Serializable;

public interface Column extends Serializable {
	String key();

	Class type();
}
