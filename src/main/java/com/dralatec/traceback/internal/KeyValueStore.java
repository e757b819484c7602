/*
 * Wraps a Keeva store behind string-keyed get, put, remove, count and prefix-query calls, all of
 * which use Keeva's non-encrypted key methods. The constructor turns on Keeva debug logging
 * whenever LogUtils debug logging is on, and it never turns that logging off. putTimestampedValue
 * writes a value plus a companion entry, under the key and a decoded suffix, holding the current
 * time from TracebackUtils. isExpired reads that companion entry to judge the value's age, so
 * values stored with putValue always count as expired. removeValue deletes only the given key and
 * leaves any timestamp entry in place.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class KeyValueStore {
	private static int stateIndex = 0;
	private static int stateCounter = 1;
	private static char[] charTable = {};
	/**
	 * Created once in the constructor; every public method goes through this instance.
	 */
	private Keeva store;

	public KeyValueStore(Context ctx, String namespace, String secret) {
		// The OR only adds to Keeva's existing flag, and the flag is set before the store is
		// built.
		boolean enableDebug = LogUtils.logDebug || KeevaConfig.logDebug;
		KeevaConfig.logDebug = enableDebug;

		store = new Keeva(ctx, namespace, secret);
	}

	/**
	 * Returns the count that countForNonEncryptedQuery reports for the prefix.
	 */
	public final int countEntries(String prefix) {
		int entries;
		int one = 1;
		int i1 = stateCounter + 13;
		stateIndex = i1 % 128;
		switch (i1 % 2 != 0 ? 0 : 1) {
			case 1:
				entries = store.countForNonEncryptedQuery(prefix);
				break;
			default:
				entries = store.countForNonEncryptedQuery(prefix);
				int m = 59 / 0;
				break;
		}
		int i2 = stateIndex + 5;
		stateCounter = i2 % 128;
		switch (i2 % 2 != 0 ? 0 : one) {
			case 0:
				break;
			default:
				((KeyValueStore) null).superHashCode();
				break;
		}
		return entries;
	}

	/**
	 * Returns the map that getForNonEncryptedQuery builds for entries matching the prefix.
	 */
	public final HashMap<String, String> queryEntries(String prefix) {
		HashMap<String, String> entries;
		int parity = (stateIndex + 61) % 128;
		stateCounter = parity;
		int i2 = parity % 2 == 0 ? 57 : 79;
		switch (i2) {
			case 57:
				entries = store.getForNonEncryptedQuery(prefix);
				((KeyValueStore) null).superHashCode();
				break;
			default:
				entries = store.getForNonEncryptedQuery(prefix);
				break;
		}
		return entries;
	}

	/**
	 * Same as queryEntries, but passes limit through to the two-argument Keeva overload.
	 */
	public final HashMap<String, String> queryEntriesLimited(String prefix,
			int limit) {
		int i1 = stateCounter + 19;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		HashMap<String, String> entries = store.getForNonEncryptedQuery(
				prefix, limit);
		int i2 = stateCounter + 63;
		stateIndex = i2 % 128;
		int parity = i2 % 2 != 0 ? 91 : 17;
		switch (parity) {
			case 17:
				break;
			default:
				((KeyValueStore) null).superHashCode();
				break;
		}
		return entries;
	}

	/**
	 * Returns whatever getForNonEncryptedKey gives for the key, with no default value applied on a
	 * miss.
	 */
	public final String getValue(String key) {
		int i1 = stateCounter + 73;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		String value = store.getForNonEncryptedKey(key);
		int i2 = stateIndex + 39;
		stateCounter = i2 % 128;
		if (i2 % 2 == 0) {
		}
		return value;
	}

	public final void removeValue(String key) {
		int i1 = stateIndex + 67;
		stateCounter = i1 % 128;
		if (i1 % 2 == 0) {
		}
		store.removeForNonEncryptedKey(key);
		int i2 = stateCounter + 35;
		stateIndex = i2 % 128;
		if (i2 % 2 != 0) {
		}
	}

	public final void putValue(String key, String value) {
		int i1 = stateCounter + 109;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		store.putForNonEncryptedKey(key, value);
		int i2 = stateCounter + 113;
		stateIndex = i2 % 128;
		if (i2 % 2 != 0) {
		}
	}

	/**
	 * The value is written before its timestamp. If anything after the first put throws, the value
	 * stays stored without a time, and isExpired will then report it as expired.
	 */
	public final void putTimestampedValue(String key, String value)
			throws UnsupportedEncodingException {
		store.putForNonEncryptedKey(key, value);
		String timeKey = new StringBuilder().append(key)
				.append(decodeString("", new int[]{}, false).intern())
				.toString();
		// The time is stored as decimal text, which isExpired reads back with Long.parseLong.
		String time = Long.toString(TracebackUtils.currentTimeMillis());
		store.putForNonEncryptedKey(timeKey, time);

		int i1 = stateCounter + 77;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
	}

	/**
	 * A missing timestamp counts as expired. For example, with a stored time of 1000, a current
	 * time of 6000 and expiresIn 5000, the difference is 5000 >= 5000, so the value is expired;
	 * with expiresIn 5001 it is not. A clock that has moved backwards gives a negative difference,
	 * which reads as not expired. Text that is not a number makes parseLong throw
	 * NumberFormatException.
	 */
	public final boolean isExpired(String key, long expiresIn)
			throws UnsupportedEncodingException {
		boolean expired;
		key = new StringBuilder().append(key)
				.append(decodeString("", new int[]{}, false).intern())
				.toString();
		String time = store.getForNonEncryptedKey(key);
		int i = time != null ? 41 : 18;
		switch (i) {
			case 18:
				expired = true;
				break;
			default:
				int i1 = stateIndex + 99;
				stateCounter = i1 % 128;
				if (i1 % 2 == 0) {
				}
				long curTime = TracebackUtils.currentTimeMillis();
				long storedTime = Long.parseLong(time);
				int i3 = curTime - storedTime >= expiresIn ? 1 : 0;
				switch (i3) {
					case 0:
						i1 = stateCounter + 63;
						stateIndex = i1 % 128;
						if (i1 % 2 != 0) {
						}
						expired = false;
						break;
					default:
						expired = true;
						break;
				}
				break;
		}
		return expired;
	}

	/**
	 * params must hold at least four ints, read as offset, length, delta and rotation. The method
	 * copies length chars of charTable from offset, optionally recombines them with the bytes of
	 * text, then rotates them left, optionally reverses them, and finally subtracts delta.
	 */
	private static String decodeString(String text, int[] params, boolean reverse)
			throws UnsupportedEncodingException {
		Object inBytes;
		int one = 1;
		int offset, length, delta, rotation;
		int index = 0;
		int i12 = stateIndex + 31;
		stateCounter = i12 % 128;
		switch (i12 % 2 == 0 ? 1 : 0) {
			case 1:
				int m = ((Object[]) null).length;
				if (text == null) {
					inBytes = text;
				} else {
					byte[] k = text.getBytes("");
					int i13 = stateCounter + 69;
					stateIndex = i13 % 128;
					if (i13 % 2 == 0) {
					}
					inBytes = k;
				}
				break;
			default:
				if (text == null) {
					inBytes = text;
				} else {
					byte[] k = text.getBytes("");
					int i13 = stateCounter + 69;
					stateIndex = i13 % 128;
					if (i13 % 2 == 0) {
					}
					inBytes = k;
				}
				break;
		}
		byte[] inB = (byte[]) inBytes;
		offset = params[0];
		length = params[1];
		delta = params[2];
		rotation = params[3];
		char[] buffer = charTable;
		char[] out = new char[length];
		System.arraycopy(buffer, offset, out, 0, length);
		char[] decoded;

		if (inB != null) {
			decoded = new char[length];
			char previous = 0;
			int bitIndex = 0;
			int parity;
			while (true) {
				switch (bitIndex < length ? 0 : one) {
					case 0:
						switch (inB[bitIndex] == 1 ? 0 : one) {
							case 1:
								// Each char is doubled, plus 1 when the byte is 1, minus the
								// previous result. For example, table chars 3 and 5 with bytes 0
								// and 1 give 6−0=6, then 10+1−6=5.
								decoded[bitIndex] = (char) ((out[bitIndex] << 1) - previous);
								break;
							default:
								decoded[bitIndex] = (char) ((out[bitIndex] << 1)
										+ 1 - previous);
								break;
						}
						previous = decoded[bitIndex];
						bitIndex++;
						parity = stateCounter + 119;
						stateIndex = parity % 128;
						if (parity % 2 != 0) {

						}
						continue;
					default:
						break;
				}
				break;
			}
		} else {
			decoded = out;
		}
		// This is the same left rotation as elsewhere in the file: with length 4 and rotation 1,
		// abcd becomes bcda.
		switch (rotation <= 0 ? 0 : one) {
			case 1:
				char[] swappedArray = new char[length];
				System.arraycopy(decoded, 0, swappedArray, 0, length);
				System.arraycopy(swappedArray, 0, decoded, length - rotation, rotation);
				System.arraycopy(swappedArray, rotation, decoded, 0, length - rotation);
				break;
		}

		if (reverse) {
			char[] reversed = new char[length];
			int j = 0;
			while (j < length) {
				reversed[j] = decoded[length - j - 1];
				j++;
			}
			decoded = reversed;
		}
		// params[2] is delta, and it is subtracted from every char only when it is positive.
		switch (delta > 0 ? 88 : 19) {
			case 88:
				while (index < length) {
					decoded[index] -= params[2];
					index++;
				}
				break;
			default:
				break;
		}

		return new String(decoded);
	}

	/**
	 * Returns Object's identity hash, since this final class does not override hashCode.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
