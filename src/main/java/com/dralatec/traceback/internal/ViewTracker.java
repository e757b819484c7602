/*
 * Finds the system's root views by reflection, using class, method and field names that decode
 * builds at run time. fetchViewsInternal picks a branch by SDK level, loads the class, calls one
 * of its static no-argument methods to get an instance, and caches both. readViewList then reads
 * one field of that instance and returns it as a list. views and listeners are package state
 * changed by FrameChangeHandler and ListenerRegistrar. Any failure, or an SDK below 14, yields an
 * empty list.
 */
package com.dralatec.traceback.internal;

import android.os.Build;
import android.view.View;

import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps track of the root {@link View}s known to the system window manager, which are read by
 * reflection, and tells the registered {@link ViewListener}s when views get attached or detached.
 * <p/>
 * The views are refreshed each time the window frame changes.
 */
public final class ViewTracker {
    /**
     * FrameChangeHandler adds and removes entries here on each frame change, and ListenerRegistrar
     * replays them to each new listener.
     */
    List<View> views = new ArrayList<View>();
    /**
     * When ListenerRegistrar brings this list's size to 1, it registers the FrameChangeHandler.
     */
    List<ViewListener> listeners = new ArrayList<ViewListener>();

    static List<View> fetchViewsInternal() {
        try {
            // The two branches differ only in the decoded names and lengths.
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
                // The reflected class and its instance are cached across calls
                if (cachedClass == null || cachedOwner == null) {
                    // The value returned by the static method becomes the instance whose field is
                    // read. If it is null, the check above repeats the lookup on the next call.
                    cachedOwner = (cachedClass = Class.forName(decode(new int[]{-710050349, -573972924, 829057920,
                            1561072497, 917502427, 1347993036, 2045203003, 1210830369, -425957457, 1312845639,
                            -494638182, 586347221, -342236408, -2081974225, -1711974879, -101250761}, 30).intern()))
                            .getMethod(decode(new int[]{-1771970850, 1889083074, 540367388, 1616110376, -1347976919,
                            1518637789}, 10).intern()).invoke(null);
                }
                return readViewList(cachedClass, cachedOwner);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                if (cachedClass == null || cachedOwner == null) {
                    cachedOwner = (cachedClass = Class.forName(decode(new int[]{-710050349, -573972924, 829057920,
                            1561072497, 917502427, 1347993036, 2045203003, 1210830369, -425957457, 1312845639,
                            -494638182, 586347221, 1896664638, 1941859831, 776920493, -925213007}, 32).intern()))
                            .getMethod(decode(new int[]{450980743, 2080340572, -1953122633, 954631169, 520318031,
                            491489574}, 11).intern()).invoke(null);
                }
                return readViewList(cachedClass, cachedOwner);
            }
        } catch (Throwable t) {
            // Any Throwable is caught here, including reflection failures, and the code then falls
            // through to the empty list.
            LogUtils.LogDebug(decode(new int[]{1528933217, -233024643, -1091793422, 2054599405, 1412431451,
                    938462563, -154906275, 1814921623, -1017670119, -1922708127}, 20).intern(),
                    decode(new int[]{-86775495, 537414111, 1487368295, -1287261360, -1187529670, 925002292,
                    -943664062, 1504718585, 914116676, 1928612444, -801728280, 630499166, -278601192, 2098340732,
                    917502427, 1347993036, -1783714790, 1337279501}, 35).intern() + t.getLocalizedMessage());
        }
        return new ArrayList<View>();
    }

    private static List<View> readViewList(Class cls, Object window) throws Exception {
        // The SDK level is fixed for the process, so the field found on the first call serves
        // every later call.
        if (cachedField == null) {
            (cachedField = cls.getDeclaredField(decode(new int[]{-666387787, 84707856, -764164782, 239311454}, 6)
                    .intern())).setAccessible(true);
        }
        Object fieldObject = cachedField.get(window);
        if (fieldObject instanceof List) {
            // This is the field's own list, not a copy.
            return (List<View>) cachedField.get(window);
        }
        if (fieldObject instanceof View[]) {
            // Arrays.asList wraps the array in a fixed-size list.
            return Arrays.asList((View[]) cachedField.get(window));
        }
        // Reached for null or any other field type.
        return new ArrayList<View>();
    }

    /**
     * Interface definition for a listener for view attach and detach events.
     */
    public interface ViewListener {
        void onViewAttached(View view);

        void onViewDetached(View view);
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(int[] array, int length) {
        // Each pair of ints is split into four 16-bit chars, high half first, and deciphered in
        // place. Pair i fills dst[2i] to dst[2i+3], so for i = 2 that is dst[4..7].
        char[] block = new char[4];
        char[] dst = new char[array.length << 1];
        // Each call works on its own copy, so the shared key array is never handed to cipherBlock.
        int[] table = decodeKey.clone();
        for (int i = 0; i < array.length; i += 2) {
            block[0] = (char) (array[i] >> 16);
            block[1] = (char) array[i];
            block[2] = (char) (array[i + 1] >> 16);
            block[3] = (char) array[i + 1];
            BlockCipher.cipherBlock(block, table, false);
            dst[i << 1] = block[0];
            dst[(i << 1) + 1] = block[1];
            dst[(i << 1) + 2] = block[2];
            dst[(i << 1) + 3] = block[3];
        }
        // Only the first length chars are kept. For example, 16 ints give 32 chars, and length = 30
        // drops the last 2.
        return new String(dst, 0, length);
    }

    private static int[] decodeKey = new int[]{649931906, 1438020866, -1977178675, 2899794, 451619256, 1658246711, 994455143, 914681102, -54154727, 905109241, -746645742, 115256290, 1520855865, -167560059, 426132393, -544938730, 385173254, -1336965618};

    /**
     * These caches are filled by fetchViewsInternal and readViewList. A null value means the
     * lookup is done again on the next call.
     */
    private static Class cachedClass;

    private static Object cachedOwner;

    private static Field cachedField;
}
