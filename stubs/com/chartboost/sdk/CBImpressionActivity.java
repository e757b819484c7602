// Stand-in for the Chartboost SDK class of this name: only the members this project calls; not the real SDK.
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
