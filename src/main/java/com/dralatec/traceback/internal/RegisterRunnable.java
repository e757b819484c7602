package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class RegisterRunnable extends SafeRunnable {
	private AppsFlyerAttribution owner;
	private Context context;
	private AttributionCallback callback;

	RegisterRunnable(final AppsFlyerAttribution owner, final Context context, final AttributionCallback callback) {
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
