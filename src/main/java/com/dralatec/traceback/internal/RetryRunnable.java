/*
 * Fallback task that onReady posts five seconds after registration starts; if the listener was
 * registered but no conversion has been sent yet, it loads stored attribution parameters and sends
 * them itself.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class RetryRunnable extends SafeRunnable {
	private AppsFlyerAttribution owner;
	private Context context;
	private AdActionDispatcher callback;

	RetryRunnable(final AppsFlyerAttribution owner, final Context context, final AdActionDispatcher callback) {
		super();
		this.owner = owner;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void safeRun() {
		// A skip here is final, because nothing reposts this task on that path.
		if (!owner.registered || owner.sent) return;

		try {
			owner.retryCount++;

			final Map storedParams = AppsFlyerAttribution.getStoredParams(context);

			AppsFlyerAttribution.sendConversion(owner, context, storedParams, callback);
		} catch (final Exception e) {
			// getStoredParams throws RuntimeException when neither source has usable data, so the
			// task retries every five seconds, up to 20 attempts in all.
			if (((e instanceof RuntimeException) && (owner.retryCount < 20))) {
				new Handler().postDelayed(this, 5000);
			}
		}
	}
}
