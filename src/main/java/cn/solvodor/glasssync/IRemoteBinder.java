/*
 * Transacts an action and parcel into a reply parcel, which can throw RemoteBinderException, and
 * receives replies through onReply.
 */
package cn.solvodor.glasssync;

import cn.solvodor.glasssync.data.RemoteParcel;

public interface IRemoteBinder {
	public RemoteParcel transact(final int action, RemoteParcel pdata)
			throws RemoteBinderException;

	public void onReply(final int action, RemoteParcel pdata);
}
