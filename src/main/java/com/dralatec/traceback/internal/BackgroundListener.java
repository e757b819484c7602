/*
 * Declares one callback, taking no arguments and returning nothing, for implementers to supply.
 */
package com.dralatec.traceback.internal;

public interface BackgroundListener {
    public void onBackground();
}
