/*
 * Handles an incoming action code and parcel, returning a reply parcel.
 */
package cn.solvodor.glasssync;

import cn.solvodor.glasssync.data.RemoteParcel;

public interface ILocalBinder {
	public RemoteParcel onTransact(final int action, RemoteParcel pdata);
}
