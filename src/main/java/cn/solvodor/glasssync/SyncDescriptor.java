package cn.solvodor.glasssync;

/**
 * Describes the data a {@link SyncSerializable} carries.
 */
public class SyncDescriptor {
}
