/*
 * Forwards a MediaPlayer completion event to two listeners in turn: first the wrapped listener,
 * whose thrown exceptions are caught and logged through TraceLogger without being rethrown, then
 * the own listener if one was given. The log text passed to TraceLogger is built at run time by
 * the decrypt helper.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

public final class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * Member variables.
     */
    private MediaPlayer.OnCompletionListener    own;

    private MediaPlayer.OnCompletionListener    listener;

    /**
     * Constructor.
     * @param own
     * @param listener
     */
    public ChainedCompletionListener(final MediaPlayer.OnCompletionListener own, final MediaPlayer.OnCompletionListener listener) {
        this.own = own;
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public final void onCompletion(final MediaPlayer mp) {
        try {
            this.listener.onCompletion(mp);
        } catch (Exception e) {
            TraceLogger.logException(decrypt("", "\0\0\0\0", "", -588915320, '\u75cf').intern(), decrypt("", "\0\0\0\0", "", 1670268852, '\0').intern(), e, false);
        }
        // The switch yields 71 when own is null, which returns at once; otherwise it falls to
        // break, so own runs only after listener has finished or failed.
        switch ( this.own != null ? 37 : 71 ) {
            default:
                break;
            case 71:
                return;
        }
        this.own.onCompletion(mp);
    }

    /**
     * Clones both key arrays so the argument strings stay unchanged, then XORs mask into key1 char
     * 0 and adds offset to key2 char 2. For each input char, CipherRound.mixRound first updates
     * both keys, then the char is XORed with key1 slot (j + 3) % 4 and a fixed constant; for
     * example, j = 0 reads slot 3 and j = 1 reads slot 0.
     */
    private static String decrypt(String input, String secondKey, String firstKey, int offset, char mask)
    {
      char[] firstKeyChars = firstKey != null ? firstKey.toCharArray() : null;
      char[] secondKeyChars = secondKey != null ? secondKey.toCharArray() : null;
      char[] inputChars = input != null ? input.toCharArray() : null;
      char[] key1Clone = firstKeyChars.clone();
      char[] key2Clone = secondKeyChars.clone();
      key1Clone[0] ^= mask;
      key2Clone[2] += (char) offset;
      int length = inputChars.length;
      char[] output = new char[length];
      for (int j = 0; j < length; j++)
      {
        CipherRound.mixRound(key1Clone, key2Clone, j);
        output[j] = ((char)((inputChars[j] ^ key1Clone[((j + 3) % 4)]) ^ -944634400));
      }
      return new String(output);
    }
}
