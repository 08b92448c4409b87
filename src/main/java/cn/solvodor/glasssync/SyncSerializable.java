/*
 * Exposes data through a descriptor, an item count, and byte arrays fetched by index and length.
 */
package cn.solvodor.glasssync;

public interface SyncSerializable {
	/**
	 * @return 数据的大小，数据如果为数组就返回数据的长度，如果是单个对象，就返回1，建议不用返回0.
	 */
	int getLength();

	SyncDescriptor getDescriptor();

	byte[] getDatas(int index, int length);
}
