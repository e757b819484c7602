package com.dralatec.traceback.internal;

public final class BlockCipher {
	
	// Runs one Feistel block through the round keys; keys are used in reverse order when forward is false.
	public static void feistelBlock(int word1, int word2, boolean forward,
			int rounds, int[] roundKeys, int[][] mixTables, int[] buffer) {
		int temp;
		if (!forward)
			reverseArray(roundKeys);
		for (int i = 0; i < rounds; i++) {
			temp = (word1 ^ roundKeys[i]);
			word1 = (mixTables[0][temp >>> 24]+mixTables[1][(temp >>> 16) & 255]^mixTables[2][(temp >>> 8) & 255])+mixTables[3][temp & 255] ^ word2;
			word2 = temp;
		}
		word1 ^= roundKeys[roundKeys.length - 2];
		word2 ^= roundKeys[roundKeys.length - 1];
		if (!forward) {
			reverseArray(roundKeys);
		}
		buffer[0] = word2;
		buffer[1] = word1;
	}
	
	// Cipher helper that only the string decoders call. The string data is not part of this source,
	// so it decodes nothing.
	static void cipherBlock(char[] block, int[] key, boolean encrypt) {
		throw new IllegalStateException("the string data is not part of this source");
	}

	private static void reverseArray(int[] array) {
		int temp;
		for (int i = 0; i < array.length / 2; i++) {
			temp = array[i];
			array[i] = array[array.length - i - 1];
			array[array.length - i - 1] = temp;
		}
	}

}
