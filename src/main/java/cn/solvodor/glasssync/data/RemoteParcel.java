package cn.solvodor.glasssync.data;

/**
 * The data of one transaction between a local and a remote binder.
 */
public class RemoteParcel {
}
