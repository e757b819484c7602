/*
 * Posts a local event through LocalEventManager with an empty JSONObject and the caller's payload,
 * naming it from a StringTable text, a decodeString result and this sender's suffix. decodeString
 * builds text by reading its input backwards, mapping each element through the static alphabet and
 * subtracting shift.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class EventSender {
	public EventSender(Context context, String eventSuffix) {
		// Keeps the application context rather than the given one, so an Activity passed in is not
		// held for the sender's lifetime.
		this.context = context.getApplicationContext();
		this.eventSuffix = eventSuffix;
	}
	protected final void post(Object info) {
		LogUtils.LogDebug(EventSender.decodeString(null, "", null, 127).intern(), EventSender.decodeString(null, "", null, 127).intern());
		LocalEventManager.post(context, StringTable.decodedText08+EventSender.decodeString(null, "", null, 127).intern()+eventSuffix, new JSONObject(), info);
		sequenceB = (sequenceA + 67) % 128;
	}
	private Context context;
	private String eventSuffix;
	// the sequence counters only feed the obfuscator's branch conditions
	private static int sequenceA = 0;
	private static int sequenceB = 1;
	private static char[] alphabet = {};
	private static boolean byteMode = true;
	private static boolean characterMode = true;
	private static int shift = 140;
	private static String decodeString(String charInput, String byteInput, int[] intInput, int offset) {
		sequenceB = (sequenceA + 75) % 128;
		byte[] inputBytes = null;
		if (byteInput != null) {
			sequenceA = (sequenceB + 35) % 128;
			try {
				// ISO-8859-1 gives one byte per char and Java bytes are signed, so a char of 200
				// becomes -56 and, with offset 127, indexes alphabet at 71.
				inputBytes = byteInput.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		char[] inputChars = null;
		if (charInput != null) {
			inputChars = charInput.toCharArray();
			sequenceB = (sequenceA + 91) % 128;
		}
		// each mode reads its input backwards and maps it through the alphabet
		if (byteMode) {
			// byteMode is true and never reassigned here, so this branch is taken; the other two
			// subtract offset instead of adding it.
			int bytesLen = inputBytes.length;
			char[] output = new char[bytesLen];
			for (int i = 0; i < bytesLen; i++) {
				// Index bytesLen-1-i reverses the order: for three bytes, output[0] comes from
				// inputBytes[2].
				char c = alphabet[inputBytes[bytesLen-1-i] + offset];
				output[i] = (char) (c - shift);
			}
			return new String(output);
		} else if (characterMode) {
			int charactersLen = inputChars.length;
			char[] output = new char[charactersLen];
			for (int i = 0; i < charactersLen; i++) {
				char c = alphabet[inputChars[charactersLen-1-i] - offset];
				output[i] = (char) (c - shift);
			}
			return new String(output);
		} else {
			int intSLen = intInput.length;
			char[] output = new char[intSLen];
			for (int i = 0; i < intSLen; i++) {
				char c = alphabet[intInput[intSLen-1-i] - offset];
				output[i] = (char) (c - shift);
			}
			return new String(output);
		}
	}
}
