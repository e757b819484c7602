/*
 * Joins two MediaPlayer prepared callbacks into one, so that a single listener slot can notify
 * both. onPrepared calls the first listener when it is set, then calls the second inside a try
 * block. An exception from the second is passed to TraceLogger.logException with two messages
 * built by decodeWithTable, and the method then returns. The static counters stateIndex and
 * stateCounter are shared by every instance and by the decoder, and each update keeps them in
 * 0..127 through % 128.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

public final class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {
	private static int stateIndex = 0;
	private static int stateCounter = 1;
	private static char[] charTable = {};
	private static boolean useFallback = true;
	private static boolean reverse = true;
	private static int shiftKey = 'X';
	/**
	 * This listener is called first and may be null, in which case this step is skipped.
	 */
	private MediaPlayer.OnPreparedListener firstListener;
	/**
	 * This listener is called second with no null check. If it is null, the resulting
	 * NullPointerException is caught and logged like any other exception it throws.
	 */
	private MediaPlayer.OnPreparedListener secondListener;

	public ChainedPreparedListener(
			MediaPlayer.OnPreparedListener firstListener,
			MediaPlayer.OnPreparedListener secondListener) {
		this.firstListener = firstListener;
		this.secondListener = secondListener;
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		int stateTemp = stateIndex + 53;
		stateCounter = stateTemp % 128;
		if (stateTemp % 2 == 0) {
		}
		// The first listener always runs before the second, so both see each prepare in the same
		// order.
		if (firstListener != null) {
			int stateTemp1 = stateIndex + 9;
			stateCounter = stateTemp1 % 128;
			int branch = stateTemp1 % 2 == 0 ? 94 : 69;
			switch (branch) {
				case 69:
					firstListener.onPrepared(player);
					break;
				default:
					firstListener.onPrepared(player);
					int length = ((Object[]) null).length;
					break;
			}
		}
		try {
			secondListener.onPrepared(player);
		} catch (Exception e) {
			TraceLogger.logException(decodeWithTable(null, "", null, 127).intern(),
					decodeWithTable(null, "", null, 127).intern(), e, false);
			return;
		}
		int stateTemp2 = stateCounter + 19;
		stateIndex = stateTemp2 % 128;
		switch (stateTemp2 % 2 != 0 ? 16 : 52) {
			case 52:
				break;
			default:
				((ChainedPreparedListener) null).superHashCode();
				break;
		}
	}

	/**
	 * The source units are chosen by the static flags. With useFallback set, which is its initial
	 * value, the source is the ISO-8859-1 bytes of key, and offset is added to each byte to index
	 * charTable. Otherwise reverse chooses the chars of text or the int codes, and offset is
	 * subtracted instead. Every path reads the source from its end, so for a three-unit source
	 * position 0 comes from unit 2. Each looked-up table char then has shiftKey subtracted.
	 */
	private static String decodeWithTable(String text, String key, int[] codes, int offset) {
		try {
			int i = 0;
			int nextState = stateIndex + 95;
			stateCounter = nextState % 128;
			Object bytesObj;
			if (nextState % 2 == 0) {
				((ChainedPreparedListener) null).superHashCode();
				bytesObj = key == null ? key : key.getBytes("ISO-8859-1");
			} else {
				bytesObj = key == null ? key : key.getBytes("ISO-8859-1");
			}
			// bytes is null when key is null, so the fallback path needs a non-null key.
			byte[] bytes = (byte[]) bytesObj;
			char[] chars = (char[]) (text != null ? text.toCharArray() : text);
			char[] table = charTable;
			int shift = shiftKey;
			String result;
			switch (useFallback ? 2 : 95) {
				case 95:
					if (reverse) {
						int length = chars.length;
						char[] decoded = new char[length];
						int k = 0;
						while (true) {
							switch (k < length ? 0 : 1) {
								case 1:
									result = new String(decoded);
									return result;
								default:
									decoded[k] = (char) (table[chars[length - 1 - k] - offset] - shift);
									k++;
									int nextState2 = stateIndex + 71;
									stateCounter = nextState2 % 128;
									if (nextState2 % 2 == 0) {
									}
									continue;
							}
						}
					} else {
						// This path reads codes.length, so codes must be non-null when reverse is
						// false.
						int length = codes.length;
						char[] decoded = new char[length];
						while (i < length) {
							decoded[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
							i++;
						}
						result = new String(decoded);
						break;
					}
				default:
					int length = bytes.length;
					char[] decoded = new char[length];
					while (i < length) {
						decoded[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
						i++;
					}
					result = new String(decoded);
					int k = stateIndex + 97;
					stateCounter = k % 128;
					int branch = k % 2 == 0 ? 9 : 35;
					switch (branch) {
						case 9:
							int length1 = ((Object[]) null).length;
							return result;
						default:
							return result;
					}
			}
			return result;
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, leave unwrapped. The
	 * RuntimeException return type is never produced; it only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Returns Object's identity hash, since this final class does not override hashCode.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
