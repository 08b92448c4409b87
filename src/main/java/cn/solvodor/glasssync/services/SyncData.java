package cn.solvodor.glasssync.services;

import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A typed key/value map sent to the module of the same name on the peer. A getter of a missing
 * key, or of a value of another type, returns the default (0, false or null).
 */
public class SyncData {

	/** How the data is sent: mmCallback, when set, goes to its target once the data is written. */
	public static class Config {
		public Message mmCallback;
	}

	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
	private Config mConfig;

	public void setConfig(Config config) {
		mConfig = config;
	}

	public Config getConfig() {
		return mConfig;
	}

	public void putInt(String key, int value) {
		mValues.put(key, value);
	}

	public void putLong(String key, long value) {
		mValues.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		mValues.put(key, value);
	}

	public void putDouble(String key, double value) {
		mValues.put(key, value);
	}

	public void putString(String key, String value) {
		mValues.put(key, value);
	}

	public void putStringArray(String key, String[] value) {
		mValues.put(key, value);
	}

	public void putByteArray(String key, byte[] value) {
		mValues.put(key, value);
	}

	private <T> T get(String key, Class<T> type, T defaultValue) {
		Object value = mValues.get(key);
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return get(key, Integer.class, defaultValue);
	}

	public long getLong(String key) {
		return get(key, Long.class, 0L);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return get(key, Boolean.class, defaultValue);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return get(key, String.class, defaultValue);
	}

	public String[] getStringArray(String key) {
		return get(key, String[].class, null);
	}

	public byte[] getByteArray(String key) {
		return get(key, byte[].class, null);
	}

	/** Writes the entries, each as key, type tag and value (the Config stays on this side). */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(mValues.size());
		for (Map.Entry<String, Object> e : mValues.entrySet()) {
			out.writeUTF(e.getKey());
			Object v = e.getValue();
			if (v instanceof Integer) {
				out.writeByte('I');
				out.writeInt((Integer) v);
			} else if (v instanceof Long) {
				out.writeByte('J');
				out.writeLong((Long) v);
			} else if (v instanceof Boolean) {
				out.writeByte('Z');
				out.writeBoolean((Boolean) v);
			} else if (v instanceof Double) {
				out.writeByte('D');
				out.writeDouble((Double) v);
			} else if (v instanceof String) {
				out.writeByte('S');
				out.writeUTF((String) v);
			} else if (v instanceof String[]) {
				String[] a = (String[]) v;
				out.writeByte('A');
				out.writeInt(a.length);
				for (String s : a) {
					out.writeUTF(s == null ? "" : s);
				}
			} else if (v instanceof byte[]) {
				out.writeByte('B');
				out.writeInt(((byte[]) v).length);
				out.write((byte[]) v);
			} else {
				out.writeByte('N');
			}
		}
	}

	public static SyncData read(DataInputStream in) throws IOException {
		SyncData data = new SyncData();
		for (int n = in.readInt(); n > 0; n--) {
			String key = in.readUTF();
			int tag = in.readByte();
			Object v = null;
			if (tag == 'I') {
				v = in.readInt();
			} else if (tag == 'J') {
				v = in.readLong();
			} else if (tag == 'Z') {
				v = in.readBoolean();
			} else if (tag == 'D') {
				v = in.readDouble();
			} else if (tag == 'S') {
				v = in.readUTF();
			} else if (tag == 'A') {
				String[] a = new String[in.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = in.readUTF();
				}
				v = a;
			} else if (tag == 'B') {
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				v = b;
			} else if (tag != 'N') {
				throw new IOException("bad type tag " + tag + " for " + key);
			}
			data.mValues.put(key, v);
		}
		return data;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SyncData{");
		for (Map.Entry<String, Object> e : mValues.entrySet()) {
			Object v = e.getValue();
			sb.append(e.getKey()).append('=')
					.append(v instanceof String[] ? Arrays.toString((String[]) v)
							: v instanceof byte[] ? ((byte[]) v).length + " bytes" : v)
					.append(' ');
		}
		return sb.append('}').toString();
	}
}
