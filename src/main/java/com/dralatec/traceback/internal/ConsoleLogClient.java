package com.dralatec.traceback.internal;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dralatec.traceback.LogUtils;

final class ConsoleLogClient extends WebChromeClient {
    // Counters that drive the branch selection below
    private static int branchCounter = 0;
    private static int branchState = 1;
    private ActiveSession session;

    ConsoleLogClient(ActiveSession session) {
        super();
        this.session = session;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        logMessage(new StringBuilder().append(consoleMessage.messageLevel()).append(decode('\u0000', 1, 0).intern()).toString(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
        boolean handled = super.onConsoleMessage(consoleMessage);
        int i = branchCounter + 49;
        branchState = i % 128;
        switch (i % 2 == 0 ? (char) 30 : '`') {
            case 30:
                // Dereferences null on this branch
                ((ConsoleLogClient) null).superHashCode();
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        int i = branchState + 103;
        branchCounter = i % 128;
        switch (i % 2 != 0 ? 'H' : (char) 21) {
            case 'H':
                logMessage("", sourceID, lineNumber, message);
                super.onConsoleMessage(message, lineNumber, sourceID);
                // Dereferences null on this branch
                ((ConsoleLogClient) null).superHashCode();
                break;
            default:
                logMessage("", sourceID, lineNumber, message);
                super.onConsoleMessage(message, lineNumber, sourceID);
                break;
        }
    }

    private static void logMessage(String prefix, String sourceId, int lineNumber, String message) {
        LogUtils.LogDebug(decode('\ucc4d', 18, 1).intern(), new StringBuilder().append(prefix).append(message).append(decode('\u0000', 1, 19).intern()).append(lineNumber).append(decode('\u183b', 1, 20).intern()).append(sourceId).toString());
        int i2 = branchState + 113;
        branchCounter = i2 % 128;
        switch (i2 % 2 == 0 ? '+' : 'N') {
            case 'N':
            default:
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }

    // XOR-encoded string table
    private static char[] encodedChars = new char[]{'/', '\ucc1e', '\uda24', '\ue04e', '\u8e72', '\u9499', '\ua2b2', '\u4889', '\u570d',
            '\u7d0e', '\u0b5e', '\u1147', '\u3f8e', '\uc5e9', '\ud3d6', '\ufa38', '\u8003', '\uae42', '\ub4b9', ':',
            '\u181b'};
    private static long xorKey = 8638117723758007846L;

    // Decodes length chars of the table starting at offset
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        int j = 0;
        int start = branchState + 89;
        branchCounter = start % 128;
        while (j < length) {
            int step = branchCounter + 53;
            branchState = step % 128;
            chars[j] = (char) (encodedChars[offset + j] ^ (j * xorKey) ^ (long) key);
            j++;
        }
        String decoded = new String(chars);
        int end = branchState + 61;
        branchCounter = end % 128;
        if (end % 2 != 0) {
            // Throws an ArithmeticException on this branch
            int zero = 19 / 0;
        }
        return decoded;
    }
}
