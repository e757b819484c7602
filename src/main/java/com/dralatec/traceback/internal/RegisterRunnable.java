/*
 * Main-thread task that AppsFlyerAttribution.onReady posts at once; it passes its owner, context
 * and callback to attachConversionListener, which wraps any existing AppsFlyer conversion listener
 * and marks the owner registered.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class RegisterRunnable extends SafeRunnable {
	private AppsFlyerAttribution owner;
	private Context context;
	private AdActionDispatcher callback;

	RegisterRunnable(final AppsFlyerAttribution owner, final Context context, final AdActionDispatcher callback) {
		super();
		this.owner = owner;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void safeRun() {
		AppsFlyerAttribution.attachConversionListener(owner, context, callback);
	}
}
