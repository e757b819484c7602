/*
 * Click listener that passes each click first to the wrapped listener, logging any Exception it
 * throws instead of letting it escape, and then to the optional own listener. The own listener
 * still runs after the first one fails, and it is skipped when null.
 */
package com.dralatec.traceback.internal;

import android.view.View;

public final class ChainedClickListener implements View.OnClickListener {
	private static int[] keyTable = {};

	private View.OnClickListener own;
	private View.OnClickListener listener;

	public ChainedClickListener(View.OnClickListener own, View.OnClickListener listener) {
		this.own = own;
		this.listener = listener;
	}

	
	@Override
	public final void onClick(View v) {
	try {
		this.listener.onClick(v);
	} catch (Exception e) {
		TraceLogger
				.logException(decodeLookup(new int[] {}, 24).intern(),
						decodeLookup(new int[] {}, 28).intern(), e, false);
	}
	if (this.own != null) {
	this.own.onClick(v);
	}
	}
	// Decodes an obfuscated string packed as pairs of ints.
	private static String decodeLookup(int[] encoded, int length) {
	char[] dataBuffer = new char[4];
	// Each pair of ints yields four chars, so the buffer holds twice as many chars as there are
	// ints; length then trims the result.
	char[] resultBuffer = new char[encoded.length<<1];
	// Each call gets its own copy of the key table for the cipher helper.
	int[] cipherKeys = keyTable.clone();
	for (int idx = 0;
	 idx < encoded.length;
	 idx+= 2) {
	 int firstWord = encoded[idx];
	// The high 16 bits of an int become one char and the low 16 bits the next; the second int of
	// the pair is split the same way.
	dataBuffer[0] = (char)(firstWord >> 16);
	dataBuffer[1] = (char)firstWord;
	dataBuffer[2] = (char)(encoded[idx+1] >> 16);
	dataBuffer[3] = (char)encoded[idx+1];
	BlockCipher.cipherBlock(dataBuffer, cipherKeys,
				false);
	resultBuffer[idx<<1] = dataBuffer[0];
	resultBuffer[(idx<<1)+1] = dataBuffer[1];
	resultBuffer[(idx<<1)+2] = dataBuffer[2];
	resultBuffer[(idx<<1)+3] = dataBuffer[3];
	}
	return new String(resultBuffer, 0, length);
	}

}
