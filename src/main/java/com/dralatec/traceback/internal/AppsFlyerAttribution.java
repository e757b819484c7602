package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppsFlyerAttribution implements Listener {
	boolean sent = false;
	boolean registered = false;
	int retryCount = 0;


	@Override
	public final void onReady(final Context context, final AdActionDispatcher callback) {
		new Handler(Looper.getMainLooper()).post(new RegisterRunnable(this, context, callback));
		new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this, context, callback), 5000);
	}

	public static void putAppsFlyerUid(final Context context, final JSONObject payload) {
		try {
			payload.put(decodeString(3, 0, '\u0000').intern(), getAppsFlyerUid(context));
		} catch (JSONException e) {
			LogUtils.LogError(decodeString(25, 3, '\u6a1e').intern(), decodeString(27, 28, '\u548c').intern(), e);
		}
	}

	static String getAppsFlyerUid(final Context context) {
		String appsFlyerUid = null;
		try {
			appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		} catch (final Throwable exc) {
			ErrorReporter.logEvent(decodeString(25, 3, '\u6a1e').intern(), decodeString(27, 55, '\ud568').intern(), decodeString(9, 82, '\u009c').intern(), exc, null);
		}
		return appsFlyerUid;
	}

	static Map<String, String> parseReferrer(final Context context, final String referrerInfo) {
		final Map<String, String> dict = new LinkedHashMap<>();
		boolean removeMappedKey = false;

		for (final String pair : referrerInfo.split(decodeString(1, 127, '\u0000').intern())) {
			final int pos = pair.indexOf(decodeString(1, 128, '\ucdb9').intern());
			String key = (pos > 0) ? pair.substring(0, pos) : pair;

			if (!dict.containsKey(key)) {
				if (key.equals(decodeString(1, 129, '\u6f26').intern())) {
					key = decodeString(8, 130, '\u9db3').intern();
				} else if (key.equals(decodeString(3, 138, '\u0000').intern())) {
					key = decodeString(12, 141, '\u0000').intern();
				} else if (key.equals(decodeString(6, 153, '\u7ee8').intern())) {
					removeMappedKey = true;
					key = decodeString(6, 159, '\u1c34').intern();
				}
				dict.put(key, "");
			}
			String value = (pos > 0) ? ((pair.length() > pos + 1) ? pair.substring(pos + 1) : null) : null;
			dict.put(key, value);
		}

		// Fall back to the package's first install time
		try {
			if (!dict.containsKey(decodeString(12, 165, '\u6b22').intern())) {
				final PackageManager pm = context.getPackageManager();
				final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
				final long firstInstallTime = info.firstInstallTime;

				final DateFormat format = new SimpleDateFormat(decodeString(19, 177, '\u0000').intern());

				dict.put(decodeString(12, 165, '\u6b22').intern(), format.format(new Date(firstInstallTime)));
			}
		} catch (Exception ignored) {
		}

		// Add a default value when the key is missing
		if (!dict.containsKey(decodeString(9, 196, '\u47e1').intern())) {
			dict.put(decodeString(9, 196, '\u47e1').intern(), decodeString(11, 205, '\u99ff').intern());
		}

		// Drop the mapped key when the alternate key was seen
		if (removeMappedKey) {
			dict.remove(decodeString(12, 141, '\u0000').intern());
		}

		return dict;
	}

	static Map<String, String> parseJsonParams(final String params) {
		final Map<String, String> dict = new HashMap<>();
		try {
			final JSONObject jsonObj = new JSONObject(params);
			final Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				if (!Arrays.asList(new String[] { decodeString(8, 216, '\ue0a5').intern() }).contains(key)) {
					final String val = jsonObj.getString(key);
					dict.put(key, val);
				}
			}
		} catch (JSONException ignored) {
			return null;
		}

		return dict;
	}

	static void attachConversionListener(final AppsFlyerAttribution attribution, final Context context, final AdActionDispatcher callback) {
		try {
			final Field field = TracebackUtils.findFieldOnObject(AppsFlyerLib.getInstance(),
				AppsFlyerConversionListener.class);
			field.setAccessible(true);
			final AppsFlyerConversionListener listener = (AppsFlyerConversionListener) field
				.get(AppsFlyerLib.getInstance());
			if (!(listener instanceof ConversionForwarder)) {
				AppsFlyerLib.getInstance()
					.registerConversionListener(context, attribution.new ConversionForwarder(context, listener, callback));
			}
			attribution.registered = true;
		} catch (final Throwable exc) {
			ErrorReporter.logEvent(decodeString(25, 3, '\u6a1e').intern(), decodeString(28, 226, '\u4e26').intern(), decodeString(9, 82, '\u009c').intern(), exc, null);
		}
	}

	static Map getStoredParams(final Context context) throws RuntimeException {
		SharedPreferences sharedPreferences;
		String appsflyerParams;
		sharedPreferences = context.getSharedPreferences(decodeString(14, 91, '\ud98c').intern(),
			Context.MODE_PRIVATE);
		appsflyerParams = AppsFlyerProperties.getInstance().getReferrer(context);
		if (appsflyerParams != null) {
			if (appsflyerParams.length() > 0) {
				if (appsflyerParams.contains(decodeString(9, 105, '\ud70c').intern())) {
					return parseReferrer(context, appsflyerParams);
				}
			}
		}

		final String appsFlyerParamsString = sharedPreferences
			.getString(decodeString(13, 114, '\u0000').intern(), null);
		if (appsFlyerParamsString != null) {
			if (appsFlyerParamsString.length() > 0) {
				return parseJsonParams(appsFlyerParamsString);
			}
		}

		throw new RuntimeException();
	}

	static void sendConversion(final AppsFlyerAttribution attribution, final Context context, final Map payload,
		final AdActionDispatcher callback) {
		callback.postEvent(decodeString(2, 224, '\u83c1').intern(), payload, getAppsFlyerUid(context));
		attribution.sent = true;
	}

	// Decodes an obfuscated string from the cipher table
	static String decodeString(final int length, final int offset, final char key) {
		final char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (int) (cipherTable[offset + i] ^ i * xorKey ^ key);
		}
		return new String(chars);
	}

	final class ConversionForwarder implements AppsFlyerConversionListener {
		private static long forwarderKey = -4874513380856962034L;
		private AppsFlyerAttribution outer = AppsFlyerAttribution.this;
		private Context appContext;
		private AppsFlyerConversionListener wrapped;
		private AdActionDispatcher callback;

		ConversionForwarder(final Context context, final AppsFlyerConversionListener listener, final AdActionDispatcher callback) {
			this.appContext = context.getApplicationContext();
			this.wrapped = listener;
			this.callback = callback;
		}

		@Override
		public final void onInstallConversionDataLoaded(final Map<String, String> map) {
			try {
				sendConversion(outer, appContext, map, callback);
			} catch (final Throwable exc) {
				ErrorReporter.reportError(decodeMessage("").intern(), decodeMessage("").intern(), exc, false);
			}
			if (wrapped != null) {
				wrapped.onInstallConversionDataLoaded(map);
			}
		}

		@Override
		public final void onInstallConversionFailure(final String error) {
			if (wrapped != null) {
				wrapped.onInstallConversionFailure(error);
			}
		}

		@Override
		public final void onAppOpenAttribution(final Map<String, String> map) {
			if (wrapped != null) {
				wrapped.onAppOpenAttribution(map);
			}
		}

		@Override
		public final void onAttributionFailure(final String error) {
			if (wrapped != null) {
				wrapped.onAttributionFailure(error);
			}
		}

		// The first four decoded chars are the mask for the rest
		private static String decodeMessage(final String encoded) {
			final char[] chars = (encoded != null) ? encoded.toCharArray() : null;
			final char[] decoded = CharCipher.transform(forwarderKey, chars);
			for (int i = 4; i < decoded.length; i++) {
				decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * forwarderKey);
			}
			return new String(decoded, 4, decoded.length - 4);
		}
	}


	private static long xorKey = 5808228590579040241L;

	private static char[] cipherTable = {};

}
