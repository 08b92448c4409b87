package cn.solvodor.glasssync.services;

/** Thrown when data can't be sent to the glasses (no link). */
public class SyncException extends Exception {
	public SyncException(String message) {
		super(message);
	}
}
