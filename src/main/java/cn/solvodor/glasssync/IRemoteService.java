/*
 * Exposes an IRemoteBinder that callers use to transact actions with parcels.
 */
package cn.solvodor.glasssync;

public interface IRemoteService {
	IRemoteBinder asRemoteBinder();
}
