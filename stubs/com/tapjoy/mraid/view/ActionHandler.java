// Stand-in for the Tapjoy SDK class of this name: only the members this project calls; not the real SDK.
package com.tapjoy.mraid.view;

import android.app.Activity;

public class ActionHandler extends Activity {
}
