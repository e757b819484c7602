/*
 * Tracks network connectivity and reports changes as local broadcasts. onReceive acts only on
 * intents whose action matches one decoded string. When a boolean extra is true, it sends
 * StringTable.networkLostAction and clears the flag at once. Otherwise a new background thread
 * asks hasActiveNetwork and sends networkConnectedAction or networkLostAction to match. The
 * connected flag is read and written only through synchronized methods, so isConnected on any
 * thread sees the last value either path set. Log tags, the action, the extra name and the service
 * name all come from decodeString, which the static initializer first uses to build logTag.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

public final class ConnectivityReceiver extends BroadcastReceiver {
	private static int stateIndex;
	private static int stateCounter;
	private static int shiftKey;
	private static String logTag;
	/**
	 * Stays false until a handled broadcast sets it, so isConnected reports no connection before
	 * then.
	 */
	private boolean connected = false;
	/**
	 * Holds the application context taken from the constructor argument, which therefore must not
	 * be null.
	 */
	private Context context;

	static {
		stateIndex = 0;
		stateCounter = 1;
		shiftKey = 189;
		logTag = decodeString("", false, 284, 25, 27).intern();
		int i = stateCounter + 89;
		stateIndex = i % 128;
		if (i % 2 != 0) {
		}
	}

	public ConnectivityReceiver(Context ctx) {
		context = ctx.getApplicationContext();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int i = stateCounter + 49;
		ConnectivityReceiver.stateIndex = i % 128;
		if (i % 2 != 0) {
		}
		String action = intent.getAction();
		int actionBranch = action.equals(decodeString("", true, 274, 28, 36)
				.intern()) ? 15 : 2;
		switch (actionBranch) {
			case 2:
				break;
			default:
				LogUtils.LogDebug(ConnectivityReceiver.logTag,
						decodeString("", false, 290, 13, 27).intern());
				// The extra defaults to false when absent, which sends handling down the
				// background-check path.
				if (intent.getBooleanExtra(decodeString("", false, 296, 1, 14)
						.intern(), false)) {
					LogUtils
							.LogDebug(
									ConnectivityReceiver.logTag,
									decodeString("", false, 287, 4, 31)
											.intern());
					// When the extra is true, no network query is made: the broadcast and the flag
					// update happen synchronously on the receiving thread.
					LocalBroadcaster
							.getInstance(context.getApplicationContext())
							.sendBroadcast(
									new Intent(StringTable.networkLostAction));
					setConnected(false);
					int i1 = ConnectivityReceiver.stateIndex + 27;
					stateCounter = i1 % 128;
					if (i1 % 2 == 0) {
					}
				} else {
					// This alias lets the anonymous Thread call back into this receiver.
					final ConnectivityReceiver receiver = this;
					// the network check runs off the main thread
					new Thread() {
						@Override
						public final void run() {
							// Each matching broadcast starts its own thread, so two broadcasts
							// close together can finish in either order. Whichever thread finishes
							// last sets the final flag.
							if (receiver.hasActiveNetwork()) {
								// The flag is set before the broadcast is sent, so it already
								// holds the new value when listeners are notified.
								receiver.setConnected(true);
								LocalBroadcaster.getInstance(
										context.getApplicationContext())
										.sendBroadcast(
												new Intent(
														StringTable.networkConnectedAction));
							} else {
								receiver.setConnected(false);
								LocalBroadcaster.getInstance(
										context.getApplicationContext())
										.sendBroadcast(
												new Intent(
														StringTable.networkLostAction));
							}
						}
					}.start();
				}
				break;
		}
	}

	public final synchronized boolean isConnected() {
		int i = stateIndex + 29;
		stateCounter = i % 128;
		if (i % 2 == 0) {
		}
		boolean b = connected;
		int i1 = stateCounter + 83;
		stateIndex = i1 % 128;
		if (i1 % 2 != 0) {
		}
		return b;
	}

	private synchronized void setConnected(boolean connected) {
		int i = stateIndex + 17;
		stateCounter = i % 128;
		int parity = i % 2 == 0 ? 0 : 1;
		switch (parity) {
			case 0:
				this.connected = connected;
				int i1 = 40 / 0;
				break;
			default:
				this.connected = connected;
				break;
		}
	}

	/**
	 * Returns true only when ConnectivityManager reports an active network that is connected, and
	 * logs that network's type name. A null network, or one that is not connected, leaves through
	 * break l1 and returns false without logging. It is called from the background thread in
	 * onReceive.
	 */
	public final boolean hasActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(decodeString("", true, 298, 2, 12).intern());

		NetworkInfo network = cm.getActiveNetworkInfo();
		int networkBranch = network != null ? 49 : 0;
		l1:
		switch (networkBranch) {
			case 49:
				int i = stateIndex + 15;
				stateCounter = i % 128;
				switch (i % 2 == 0 ? 1 : 0) {
					case 1:
						boolean connected = network.isConnected();
						((ConnectivityReceiver) null).superHashCode();
						if (connected) {
							break;
						}
						break l1;
					default:
						if (network.isConnected()) {
							break;
						}
						break l1;
				}
				LogUtils.LogDebug(logTag, new StringBuilder()
						.append(decodeString("", true, 286, 1, 8).intern())
						.append(network.getTypeName())
						.append(decodeString("", true, 282, 4, 11).intern())
						.toString());
				return true;
			default:
				break;
		}
		int i = stateIndex + 35;
		stateCounter = i % 128;
		if (i % 2 == 0) {
		}
		return false;
	}

	/**
	 * Fills length chars from text, then rotates them left by rotation, then optionally reverses
	 * them. text must hold at least length chars.
	 */
	private static String decodeString(String text, boolean reverse,
			int offset, int rotation, int length) {
		char[] dataArray = (char[]) (text != null ? text.toCharArray() : text);
		char[] subDataArray = new char[length];

		int index = 0;
		while (index < length) {
			int i4 = stateCounter + 57;
			stateIndex = i4 % 128;
			switch (i4 % 2 != 0 ? 0 : 1) {
				case 0:
					subDataArray[index] = (char) (offset << dataArray[index]);
					subDataArray[index] >>= shiftKey;
					index += 41;
					break;
				default:
					// Each output char is the text char plus offset minus shiftKey. For example,
					// an input of 10 with offset 200 and shiftKey 189 gives 21.
					subDataArray[index] = (char) (dataArray[index] + offset);
					subDataArray[index] -= shiftKey;
					index++;
					break;
			}

		}
		// A rotation of 0 keeps the order, and rotation must not exceed length. For example, with
		// length 5 and rotation 2, abcde becomes cdeab: positions 2..4 move to the front and the
		// first two go to the end.
		if (rotation > 0) {
			char[] swappedArray = new char[length];
			System.arraycopy(subDataArray, 0, swappedArray, 0, length);
			System.arraycopy(swappedArray, 0, subDataArray, length
					- rotation, rotation);
			System.arraycopy(swappedArray, rotation, subDataArray, 0,
					length - rotation);
		}
		char[] data;
		if (reverse) {
			int i4 = stateIndex + 51;
			stateCounter = i4 % 128;
			if (i4 % 2 == 0) {
			}
			data = new char[length];
			int i5 = 0;
			while (i5 < length) {
				int i6 = stateIndex + 41;
				stateCounter = i6 % 128;
				int i7 = i6 % 2 == 0 ? 1 : 0;
				switch (i7) {
					case 1:
						int i3 = length / i5;
						int index2 = 0 + i3;
						data[i5] = subDataArray[index2];
						i5 += 12;
						break;
					default:
						// Position i takes char length−1−i, so index 0 receives the last char.
						data[i5] = subDataArray[length - i5 - 1];
						i5++;
						break;
				}
			}
		} else {
			data = subDataArray;
		}
		String s1 = new String(data);
		int i4 = stateIndex + 93;
		stateCounter = i4 % 128;
		if (i4 % 2 == 0) {
			int length1 = ((Object[]) null).length;
		}
		return s1;
	}

	/**
	 * Returns Object's identity hash, since this final class does not override hashCode.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
