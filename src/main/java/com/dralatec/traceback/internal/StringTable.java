/*
 * Builds a set of strings when the class loads: the static block fills a char table from the bytes
 * of a String, then calls decodeString once per public decodedText field. Each call turns one
 * slice of the table into a String by XOR with a per-call mask and a per-index multiple of xorKey.
 * The named constants beside them are plain literals and need no decoding. The shared static state
 * has a fixed order: rotation, rotationNext and xorKey are set and encodedTable filled before the
 * first decodeString call, and rotation is advanced only after the last one. Any throwable raised
 * during loading is rethrown through sneakyThrow.
 */
package com.dralatec.traceback.internal;

import java.nio.ByteBuffer;

/**
 * Holds only static members; all of its mutable state is set up by the static block below and read
 * by decodeString.
 */
public final class StringTable {

	/**
	 * Counter read by decodeString to choose its per-character branch; it stays 0 for every call
	 * made from the static block and is advanced only after the last decode.
	 */
	private static int rotation;
	/**
	 * Written by decodeString on entry and on each loop pass, then read once at the end of the
	 * static block to compute the new rotation.
	 */
	private static int rotationNext;
	/**
	 * Multiplied by the character's index in decodeString; after the casts there, only the low 16
	 * bits of each product affect the result.
	 */
	private static long xorKey;
	/**
	 * Filled once in the static block; decodeString reads slices of it by offset and length, so it
	 * must be set before the first decode.
	 */
	private static char[] encodedTable;

    // Named keys and broadcast names: compile-time constants, so reading one does not run the
    // static block below.
    public static final String RAW_DATA = "RAW_DATA";
    public static final String ONCE = "ONCE";
    public static final String ONCE_FLAG = "ONCE_FLAG";
    public static final String NEXT_ONCE = "NEXT_ONCE";
    public static final String TIME = "TIME";
    public static final String ELAPSED_TIME = "ELAPSED_TIME";
    public static final String AD_TYPE = "AD_TYPE";
    public static final String CUSTOM = "CUSTOM";
    public static final String SILENT = "SILENT";
    public static final String ADVERTISER_ID = "ADVERTISER_ID";
    public static final String ADVERTISER_ID_TYPE = "ADVERTISER_ID_TYPE";
    public static final String APP_TRACKING_ID = "APP_TRACKING_ID";
    public static final String TRACKING_LINK = "TRACKING_LINK";
    public static final String REAL_URL = "REAL_URL";
    public static final String CLICK_URL = "CLICK_URL";
    public static final String ANALYTICS = "ANALYTICS";
    public static final String ADSHOWN = "ADSHOWN";
    public static final String ADDISPLAY = "ADDISPLAY";
    public static final String SHOWSTART = "SHOWSTART";
    public static final String LOADSTART = "LOADSTART";
    public static final String LOADFAIL = "LOADFAIL";
    public static final String LOADSUCCESS = "LOADSUCCESS";
    public static final String ADSHOWSTART = "ADSHOWSTART";
    public static final String ADSTATUS = "ADSTATUS";
    public static final String TIMED_EVENT = "TIMED_EVENT";
    public static final String TIMED_ACTION = "TIMED_ACTION";
    public static final String TIMED_UPDATE = "TIMED_UPDATE";
    public static final String RQFAIL = "RQFAIL";
    public static final String RQSUCCESS = "RQSUCCESS";
    public static final String STARTRQ = "STARTRQ";
    public static final String ADCLOSED = "ADCLOSED";
    public static final String ECPMNEW = "ECPMNEW";
    public static final String ECPMCALLBACK = "ECPMCALLBACK";
    public static final String WV_ERROR = "WV_ERROR";
    public static final String impressionEvent = "impressionEvent";
    public static final String impressionDetailsEvent = "impressionDetailsEvent";
    public static final String clickEvent = "clickEvent";
    public static final String loadEvent = "loadEvent";
    public static final String adHashKey = "adHashKey";
    public static final String adTypeKey = "adTypeKey";
    public static final String tagKey = "tagKey";
    public static final String mediatorKey = "mediatorKey";
    public static final String advertiserIdTypeKey = "advertiserIdTypeKey";
    public static final String strippedKey = "strippedKey";
    public static final String activityInfoExtra = "activityInfoExtra";
    public static final String networkLostAction = "networkLostAction";
    public static final String networkConnectedAction = "networkConnectedAction";

    /**
     * Each is set once, in order, by the static block and holds an interned decodeString result,
     * so equal texts share one instance. They are public and non-final, so any class can reassign
     * them after loading.
     */
    public static String decodedText01;
    public static String decodedText02;
    public static String decodedText03;
    public static String decodedText04;
    public static String decodedText05;
    public static String decodedText06;
    public static String decodedText07;
    public static String decodedText08;
    public static String decodedText09;
    public static String decodedText10;
    public static String decodedText11;
    public static String decodedText12;
    public static String decodedText13;
    public static String decodedText14;
    public static String decodedText15;
    public static String decodedText16;
    public static String decodedText17;
    public static String decodedText18;
    public static String decodedText19;
    public static String decodedText20;
    public static String decodedText21;
    public static String decodedText22;
    public static String decodedText23;
    public static String decodedText24;
    public static String decodedText25;
    public static String decodedText26;
    public static String decodedText27;
    public static String decodedText28;
    public static String decodedText29;
    public static String decodedText30;
    public static String decodedText31;
    public static String decodedText32;
    public static String decodedText33;
    public static String decodedText34;
    public static String decodedText35;
    public static String decodedText36;
    public static String decodedText37;
    public static String decodedText38;
    public static String decodedText39;
    public static String decodedText40;
    public static String decodedText41;
    public static String decodedText42;
    public static String decodedText43;
    public static String decodedText44;
    public static String decodedText45;
    public static String decodedText46;
    public static String decodedText47;
    public static String decodedText48;
    public static String decodedText49;
    public static String decodedText50;
    public static String decodedText51;
    public static String decodedText52;
    public static String decodedText53;
    public static String decodedText54;
    public static String decodedText55;
    public static String decodedText56;
    public static String decodedText57;
    public static String decodedText58;
    public static String decodedText59;
    public static String decodedText60;
    public static String decodedText61;
    public static String decodedText62;
    public static String decodedText63;
    public static String decodedText64;
    public static String decodedText65;
    public static String decodedText66;
    public static String decodedText67;
    public static String decodedText68;
    public static String decodedText69;
    public static String decodedText70;
    public static String decodedText71;
    public static String decodedText72;
    public static String decodedText73;
    public static String decodedText74;
    public static String decodedText75;
    public static String decodedText76;
    public static String decodedText77;
    public static String decodedText78;
    public static String decodedText79;
    public static String decodedText80;
    public static String decodedText81;
    public static String decodedText82;
    public static String decodedText83;

	static
	{
		try
		{
			// These must be set before the decode calls below, since decodeString reads rotation
			// and xorKey for every character.
			rotation = 0;
			rotationNext = 1;
			xorKey = -6168672289160846285L;
			String encodedText = "";
			// getBytes with a named charset declares the checked UnsupportedEncodingException,
			// which is one reason the block sits in a try; ISO-8859-1 maps each char from 0 to 255
			// to exactly one byte.
			byte bytes[] = encodedText.getBytes("ISO-8859-1");
			// wrap and asCharBuffer use big-endian order by default, so each pair of bytes becomes
			// one char, high byte first.
			ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
			// 1518 is where the last slice ends, 1499 + 19, so the decode calls below read up to
			// the table's final char.
			char[] table = new char[1518];
			// Filling 1518 chars needs at least 3036 bytes in the buffer, or get throws
			// BufferUnderflowException, which the catch below rethrows.
			byteBuffer.asCharBuffer().get(table, 0, 1518);
			encodedTable = table;

            // Each call reads length chars from encodedTable starting at offset, and the offsets
            // advance by the previous length, as in 0 + 47 = 47 and 47 + 48 = 95; intern makes
            // each result the JVM's shared instance of that text.
            decodedText01 = decodeString('\u3ef1', 47, 0).intern();
            decodedText02 = decodeString('\ub24b', 48, 47).intern();
            decodedText03 = decodeString('\uc4a3', 48, 95).intern();
            decodedText04 = decodeString('\0', 48, 143).intern();
            decodedText05 = decodeString('\uf734', 48, 191).intern();
            decodedText06 = decodeString('\0', 50, 239).intern();
            decodedText07 = decodeString('\u3e44', 58, 289).intern();
            decodedText08 = decodeString('\u4315', 44, 347).intern();
            decodedText09 = decodeString('\0', 49, 391).intern();
            decodedText10 = decodeString('\u7b68', 43, 440).intern();
            decodedText11 = decodeString('\u311e', 42, 483).intern();
            decodedText12 = decodeString('\0', 41, 525).intern();
            decodedText13 = decodeString('\u31df', 48, 566).intern();
            decodedText14 = decodeString('\0', 48, 614).intern();
            decodedText15 = decodeString('\u7b20', 49, 662).intern();
            decodedText16 = decodeString('\ue957', 52, 711).intern();
            decodedText17 = decodeString('\0', 48, 763).intern();
            decodedText18 = decodeString('\ua7e5', 13, 811).intern();
            decodedText19 = decodeString('\0', 8, 824).intern();
            decodedText20 = decodeString('\0', 10, 832).intern();
            decodedText21 = decodeString('\ue992', 8, 842).intern();
            decodedText22 = decodeString('\u9df2', 11, 850).intern();
            decodedText23 = decodeString('\0', 4, 861).intern();
            decodedText24 = decodeString('\u6077', 4, 865).intern();
            decodedText25 = decodeString('\0', 4, 869).intern();
            decodedText26 = decodeString('\u784d', 2, 873).intern();
            decodedText27 = decodeString('\0', 3, 875).intern();
            decodedText28 = decodeString('\0', 13, 878).intern();
            decodedText29 = decodeString('\0', 13, 891).intern();
            decodedText30 = decodeString('\0', 9, 904).intern();
            decodedText31 = decodeString('\u8255', 8, 913).intern();
            decodedText32 = decodeString('\0', 7, 921).intern();
            decodedText33 = decodeString('\ud29d', 8, 928).intern();
            decodedText34 = decodeString('\ub949', 6, 936).intern();
            decodedText35 = decodeString('\0', 6, 942).intern();
            decodedText36 = decodeString('\0', 6, 948).intern();
            decodedText37 = decodeString('\0', 6, 954).intern();
            decodedText38 = decodeString('\0', 6, 960).intern();
            decodedText39 = decodeString('\u986a', 6, 966).intern();
            decodedText40 = decodeString('\0', 6, 972).intern();
            decodedText41 = decodeString('\ubbd3', 14, 978).intern();
            decodedText42 = decodeString('\0', 14, 992).intern();
            decodedText43 = decodeString('\u6be4', 11, 1006).intern();
            decodedText44 = decodeString('\ub95e', 2, 1017).intern();
            decodedText45 = decodeString('\0', 6, 1019).intern();
            decodedText46 = decodeString('\0', 6, 1025).intern();
            decodedText47 = decodeString('\0', 8, 1031).intern();
            decodedText48 = decodeString('\u5dde', 6, 1039).intern();
            decodedText49 = decodeString('\u80ad', 6, 1045).intern();
            decodedText50 = decodeString('\uad1f', 5, 1051).intern();
            decodedText51 = decodeString('\0', 5, 1056).intern();
            decodedText52 = decodeString('\0', 5, 1061).intern();
            decodedText53 = decodeString('\0', 5, 1066).intern();
            decodedText54 = decodeString('\0', 9, 1071).intern();
            decodedText55 = decodeString('\0', 7, 1080).intern();
            decodedText56 = decodeString('\u2727', 6, 1087).intern();
            decodedText57 = decodeString('\0', 4, 1093).intern();
            decodedText58 = decodeString('\u1032', 4, 1097).intern();
            decodedText59 = decodeString('\ub8cc', 10, 1101).intern();
            decodedText60 = decodeString('\0', 5, 1111).intern();
            decodedText61 = decodeString('\u2311', 7, 1116).intern();
            decodedText62 = decodeString('\uf7a6', 7, 1123).intern();
            decodedText63 = decodeString('\ub314', 3, 1130).intern();
            decodedText64 = decodeString('\ufc5c', 23, 1133).intern();
            decodedText65 = decodeString('\u7d4d', 17, 1156).intern();
            decodedText66 = decodeString('\0', 23, 1173).intern();
            decodedText67 = decodeString('\u45bc', 14, 1196).intern();
            decodedText68 = decodeString('\u0cd0', 15, 1210).intern();
            decodedText69 = decodeString('\0', 18, 1225).intern();
            decodedText70 = decodeString('\0', 17, 1243).intern();
            decodedText71 = decodeString('\0', 16, 1260).intern();
            decodedText72 = decodeString('\0', 14, 1276).intern();
            decodeString('\0', 13, 1290).intern();
            decodedText73 = decodeString('\0', 16, 1303).intern();
            decodedText74 = decodeString('\ue4ac', 14, 1319).intern();
            decodedText75 = decodeString('\0', 16, 1333).intern();
            decodedText76 = decodeString('\0', 16, 1349).intern();
            decodeString('\uaaf6', 18, 1365).intern();
            decodeString('\u23fb', 18, 1383).intern();
            decodedText77 = decodeString('\0', 18, 1401).intern();
            decodedText78 = decodeString('\ua0ed', 18, 1419).intern();
            decodedText79 = decodeString('\u83f5', 20, 1437).intern();
            decodedText80 = decodeString('\u83f5', 20, 1437).intern();
            decodedText81 = decodeString('\0', 22, 1457).intern();
            decodedText82 = decodeString('\0', 20, 1479).intern();
            decodedText83 = decodeString('\0', 19, 1499).intern();

			// advance the rotation counters
			int next = rotationNext + 3;
			rotation = next % 128;
			if (next % 2 != 0)
			{
			}
		}
		catch (Throwable t)
		{
			// sneakyThrow never returns; the throw here only tells the compiler the block ends. A
			// throwable leaving a static initializer reaches the code that triggered loading as
			// ExceptionInInitializerError unless it is already an Error, and later uses of the
			// class then fail with NoClassDefFoundError.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Decodes a String given a set of initialization parameters.
	 */
	private static String decodeString(char mask, int length, int offset)
	{
		// With rotation at 0 this stores 87 in rotationNext; for any non-empty string the loop
		// overwrites it with 7 before the method returns.
		int step = rotation + 87;
		rotationNext = step % 128;
		if (step % 2 == 0)
		{
		}
		// A length of 0 skips the loop and returns an empty String.
		char chars[] = new char[length];
		int i = 0;
		while (i < length)
		{
			// rotation is not changed inside this method, so branch has the same value on every
			// pass; with rotation 0, as for each call from the static block, branch is 7, which is
			// odd, and the XOR line below runs.
			int branch = rotation + 7;
			rotationNext = branch % 128;
			if (branch % 2 != 0)
			{
				// The table char, the product i * xorKey and the mask are XORed as longs, and the
				// int then char casts keep the low 16 bits. At i = 0 the product is 0, so the
				// first char is encodedTable[offset] XOR mask; from i = 1 on, the low 16 bits of i
				// * xorKey also flip bits.
				chars[i] = (char) (int) (encodedTable[offset + i] ^ i * xorKey ^ mask);
				i++;
			}
			else
			{
				chars[i] = (char) (int) (encodedTable[offset + i] * (i % xorKey) & mask);
				i += 100;
			}
		}
		// new String copies the chars, so the local array is not shared with the returned value.
		return new String(chars);
	}

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts rethrowing a
     * checked Throwable without a throws clause; the cast to T is unchecked and erased, so t
     * itself is thrown unchanged. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
