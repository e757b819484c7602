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
	private Keeva store;

	public KeyValueStore(Context ctx, String namespace, String secret) {
		boolean enableDebug = LogUtils.logDebug || KeevaConfig.logDebug;
		KeevaConfig.logDebug = enableDebug;

		store = new Keeva(ctx, namespace, secret);
	}

	public final int countEntries(String uriMatcher) {
		int entries;
		int issueTag = 1;
		int i1 = stateCounter + 13;
		stateIndex = i1 % 128;
		switch (i1 % 2 != 0 ? 0 : 1) {
			case 1:
				entries = store.countForNonEncryptedQuery(uriMatcher);
				break;
			default:
				entries = store.countForNonEncryptedQuery(uriMatcher);
				int m = 59 / 0;
				break;
		}
		int i2 = stateIndex + 5;
		stateCounter = i2 % 128;
		switch (i2 % 2 != 0 ? 0 : issueTag) {
			case 0:
				break;
			default:
				((KeyValueStore) null).superHashCode();
				break;
		}
		return entries;
	}

	public final HashMap<String, String> queryEntries(String s) {
		HashMap<String, String> entries;
		int issueTag = (stateIndex + 61) % 128;
		stateCounter = issueTag;
		int i2 = issueTag % 2 == 0 ? 57 : 79;
		switch (i2) {
			case 57:
				entries = store.getForNonEncryptedQuery(s);
				((KeyValueStore) null).superHashCode();
				break;
			default:
				entries = store.getForNonEncryptedQuery(s);
				break;
		}
		return entries;
	}

	public final HashMap<String, String> queryEntriesLimited(String uriMatcher,
			int issueTag) {
		int i1 = stateCounter + 19;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		HashMap<String, String> entries = store.getForNonEncryptedQuery(
				uriMatcher, issueTag);
		int i2 = stateCounter + 63;
		stateIndex = i2 % 128;
		int decodeChar = i2 % 2 != 0 ? 91 : 17;
		switch (decodeChar) {
			case 17:
				break;
			default:
				((KeyValueStore) null).superHashCode();
				break;
		}
		return entries;
	}

	public final String getValue(String getStore) {
		int i1 = stateCounter + 73;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		String value = store.getForNonEncryptedKey(getStore);
		int i2 = stateIndex + 39;
		stateCounter = i2 % 128;
		if (i2 % 2 == 0) {
		}
		return value;
	}

	public final void removeValue(String s) {
		int i1 = stateIndex + 67;
		stateCounter = i1 % 128;
		if (i1 % 2 == 0) {
		}
		store.removeForNonEncryptedKey(s);
		int i2 = stateCounter + 35;
		stateIndex = i2 % 128;
		if (i2 % 2 != 0) {
		}
	}

	public final void putValue(String s, String p) {
		int i1 = stateCounter + 109;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		store.putForNonEncryptedKey(s, p);
		int i2 = stateCounter + 113;
		stateIndex = i2 % 128;
		if (i2 % 2 != 0) {
		}
	}

	public final void putTimestampedValue(String s, String value)
			throws UnsupportedEncodingException {
		store.putForNonEncryptedKey(s, value);
		String key = new StringBuilder().append(s)
				.append(decodeString("", new int[]{}, false).intern())
				.toString();
		String time = Long.toString(TracebackUtils.currentTimeMillis());
		store.putForNonEncryptedKey(key, time);

		int i1 = stateCounter + 77;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
	}

	public final boolean isExpired(String key, long expiresIn)
			throws UnsupportedEncodingException {
		boolean val;
		key = new StringBuilder().append(key)
				.append(decodeString("", new int[]{}, false).intern())
				.toString();
		String time = store.getForNonEncryptedKey(key);
		int i = time != null ? 41 : 18;
		switch (i) {
			case 18:
				val = true;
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
						val = false;
						break;
					default:
						val = true;
						break;
				}
				break;
		}
		return val;
	}

	private static String decodeString(String text, int[] pos, boolean f)
			throws UnsupportedEncodingException {
		Object inBytes;
		int issueTag4 = 1;
		int indexAux, i, i2, i3;
		int issueTag2 = 0;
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
		indexAux = pos[0];
		i = pos[1];
		i2 = pos[2];
		i3 = pos[3];
		char[] buffer = charTable;
		char[] out = new char[i];
		System.arraycopy(buffer, indexAux, out, 0, i);
		char[] intent;

		if (inB != null) {
			intent = new char[i];
			char aux = 0;
			int bitIndex = 0;
			int issueTag3;
			while (true) {
				switch (bitIndex < i ? 0 : issueTag4) {
					case 0:
						switch (inB[bitIndex] == 1 ? 0 : issueTag4) {
							case 1:
								intent[bitIndex] = (char) ((out[bitIndex] << 1) - aux);
								break;
							default:
								intent[bitIndex] = (char) ((out[bitIndex] << 1)
										+ 1 - aux);
								break;
						}
						aux = intent[bitIndex];
						bitIndex++;
						issueTag3 = stateCounter + 119;
						stateIndex = issueTag3 % 128;
						if (issueTag3 % 2 != 0) {

						}
						continue;
					default:
						break;
				}
				break;
			}
		} else {
			intent = out;
		}
		switch (i3 <= 0 ? 0 : issueTag4) {
			case 1:
				char[] swappedArray = new char[i];
				System.arraycopy(intent, 0, swappedArray, 0, i);
				System.arraycopy(swappedArray, 0, intent, i - i3, i3);
				System.arraycopy(swappedArray, i3, intent, 0, i - i3);
				break;
		}

		if (f) {
			char[] data = new char[i];
			int decodeChar = 0;
			while (decodeChar < i) {
				data[decodeChar] = intent[i - decodeChar - 1];
				decodeChar++;
			}
			intent = data;
		}
		switch (i2 > 0 ? 88 : 19) {
			case 88:
				while (issueTag2 < i) {
					intent[issueTag2] -= pos[2];
					issueTag2++;
				}
				break;
			default:
				break;
		}

		String str = new String(intent);
		return str;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
