/*
 * Tags that a Projo returns from getType to classify itself.
 */
package cn.solvodor.glasssync.data;

public enum ProjoType {
	NON,
	CONTROL,
	DATA,
	LIST,
	SERVICE,
	CMD
}
