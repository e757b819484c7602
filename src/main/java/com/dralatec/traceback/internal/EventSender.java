package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class EventSender {
	public EventSender(Context context, String eventSuffix) {
		this.context = context.getApplicationContext();
		this.eventSuffix = eventSuffix;
	}
	protected final void post(Object info) {
		LogUtils.LogDebug(EventSender.decodeString(null, "", null, (int)127).intern(), EventSender.decodeString(null, "", null, (int)127).intern());
		LocalEventManager.post(context, StringTable.decodedText08+EventSender.decodeString(null, "", null, (int)127).intern()+eventSuffix, new JSONObject(), info);
		sequenceB = (sequenceA + 67) % 128;
	}
	private Context context;
	private String eventSuffix;
	// the sequence counters only feed the obfuscator's branch conditions
	private static int sequenceA = 0;
	private static int sequenceB = 1;
	private static char[] alphabet = {};
	private static boolean bitwiseVersion = true;
	private static boolean characterMode = true;
	private static int shift = 140;
	private static String decodeString(String reason, String key, int[] value, int layerID) {
		sequenceB = (sequenceA + 75) % 128;
		byte[] keyAsBytes = null;
		if (key != null) {
			sequenceA = (sequenceB + 35) % 128;
			try {
				keyAsBytes = key.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		char[] valueAsChars = null;
		if (reason != null) {
			valueAsChars = reason.toCharArray();
			sequenceB = (sequenceA + 91) % 128;
		}
		char[] a = alphabet;
		int s = shift;
		// each mode reads its input backwards and maps it through the alphabet
		if (bitwiseVersion) {
			int bytesLen = keyAsBytes.length;
			char[] output = new char[bytesLen];
			for (int i = 0; i < bytesLen; i++) {
				char c = (char) (a[keyAsBytes[bytesLen-1-i] + layerID]);
				output[i] = (char) (c - s);
			}
			return new String(output);
		} else if (characterMode) {
			int charactersLen = valueAsChars.length;
			char[] output = new char[charactersLen];
			for (int i = 0; i < charactersLen; i++) {
				char c = (char) (a[valueAsChars[charactersLen-1-i] - layerID]);
				output[i] = (char) (c - s);
			}
			return new String(output);
		} else {
			int intSLen = value.length;
			char[] output = new char[intSLen];
			for (int i = 0; i < intSLen; i++) {
				char c = (char) (a[value[intSLen-1-i] - layerID]);
				output[i] = (char) (c - s);
			}
			return new String(output);
		}
	}
}
