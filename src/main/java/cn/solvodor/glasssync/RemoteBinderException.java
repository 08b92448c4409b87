/*
 * Checked exception carrying only a message, thrown by IRemoteBinder.transact.
 */
package cn.solvodor.glasssync;

public class RemoteBinderException extends Exception {
	private static final long serialVersionUID = 8608889341785465661L;
	public RemoteBinderException(String message) {
		super(message);
	}
}
