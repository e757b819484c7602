/*
 * Callback that receives a Context and an AdActionDispatcher together in onReady.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

public interface Listener {
    void onReady(Context context, AdActionDispatcher adActionDispatcher);
}
