package com.dralatec.traceback;

import android.view.View;

/**
 * Chooses which views a view search accepts.
 */
public interface ViewFilter {
    boolean accept(View view);
}
