// Stand-in for the Tapjoy SDK class of this name: only the members this project calls; not the real SDK.
package com.tapjoy;

import android.app.Activity;

public class TJContentActivity extends Activity {
}
