package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;

class ChartboostConnector extends DralatecConnector {
    static {
        try {
            char[] cs = new char[1331];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 1331);
            decodeTable = cs;
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }
    ChartboostConnector(Context context, IAgent agent) {
        super(context, agent);
    }


    @Override
    public void initialize() {
        loadUtilsJs(decodeString(1264, 0, '\u2116').intern(), decodeString(19, 1264, '\u0000').intern(), decodeString(3, 1283, '\u949d').intern());

        addAdListener(new ChartboostAdapter(this));
        int step = branchSeed + 43;
        branchState = step % 128;
        if (step % 2 != 0) {
            int unused = 27 / 0;
        }
    }

    @Override
    public String getConnectorName() {
        int step = branchState + 89;
        branchSeed = step % 128;
        String name = decodeString(10, 1286, '\u74f5').intern();
        int nextStep = branchState + 51;
        branchSeed = nextStep % 128;
        return name;
    }

    @Override
    public String getConnectorDisplayName() {
        int step = branchSeed + 43;
        branchState = step % 128;
        String displayName = decodeString(10, 1296, '\ud107').intern();
        int nextStep = branchState + 77;
        branchSeed = nextStep % 128;
        if (nextStep % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return displayName;
    }

    @Override
    public String getConnectorVersion() {
        int step = branchState + 55;
        branchSeed = step % 128;
        String version = decodeString(5, 1306, '\u0000').intern();
        int nextStep = branchSeed + 15;
        branchState = nextStep % 128;
        if (nextStep % 2 != 0) {
            int unused = 36 / 0;
        }
        return version;
    }

    @Override
    public String getSdkVersion() {
        int step = branchState + 115;
        branchSeed = step % 128;
        String sdkVersion;
        try {
            sdkVersion = Chartboost.getSDKVersion();
        } catch (Error e) {
            return decodeString(5, 1311, '\u0000').intern();
        }
        int nextStep = branchState + 119;
        branchSeed = nextStep % 128;
        return sdkVersion;
    }

    @Override
    public String getMinAgentVersion() {
        int step = branchSeed + 9;
        branchState = step % 128;
        return step % 2 == 0 ? decodeString(5, 1316, '\u0000').intern() : decodeString(4, 13286, '\u0000').intern();
    }

    @Override
    public String getMinSdkVersion() {
        int step = branchState + 59;
        branchSeed = step % 128;
        return step % 2 != 0 ? decodeString(5, 1321, '\u6fc7').intern() : decodeString(4, 15275, '\u6fc7').intern();
    }

    @Override
    public String getMaxSdkVersion() {
        int step = branchState + 27;
        branchSeed = step % 128;
        String maxSdkVersion = decodeString(5, 1326, '\u0000').intern();
        int nextStep = branchState + 97;
        branchSeed = nextStep % 128;
        if (nextStep % 2 == 0) {
            ((ChartboostConnector) null).superHashCode();
        }
        return maxSdkVersion;
    }

    /**
     * Builds a string from the shared decode table.
     *
     * @param length the length of the desired string
     * @param offset offset in the decodeTable for decryption
     * @param key key character mixed into every decoded character
     * @return the resulting string
     */
    private static String decodeString(int length, int offset, char key) {
        int step = branchSeed + 123;
        branchState = step % 128;
        char[] array = new char[length];
        int nextStep = branchSeed + 81;
        branchState = nextStep % 128;
        int i = 0;
        while (i < length) {
            int loopStep = branchState + 79;
            branchSeed = loopStep % 128;
            if (loopStep % 2 == 0) {
                array[i] = (char) (decodeTable[offset % i] * (i / decodeKey) | key);
                i += 126;
                continue;
            }
            array[i] = (char) (decodeTable[offset + i] ^ i * decodeKey ^ key);
            i++;
        }
        return new String(array);
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    // Counters driving the branch selection in the methods above.
    private static int         branchState = 0;
    private static int         branchSeed  = 1;
    private static long        decodeKey   = 4924358278697590852L;
    private static char[]      decodeTable;
}
