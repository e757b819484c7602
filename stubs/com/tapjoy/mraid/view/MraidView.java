// Stand-in for the Tapjoy SDK class of this name: only the members this project calls; not the real SDK.
package com.tapjoy.mraid.view;

import android.content.Context;
import android.webkit.WebView;

public class MraidView extends WebView {

    public MraidView(Context context) {
        super(context);
    }
}
