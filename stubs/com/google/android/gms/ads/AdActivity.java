// Stand-in for the Google Mobile Ads SDK class of this name: only the members this project calls; not the real SDK.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
