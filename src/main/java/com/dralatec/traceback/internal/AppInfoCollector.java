/*
 * Writes the running app's package name, installer package, version code, version name and label
 * into a JSON object supplied by the caller. It also reports which of two classes can be loaded.
 * Each field has its own try block, so a failure in one step does not stop the later ones;
 * failures are only logged under one shared tag. Every JSON key, log text and class name comes
 * from decodeString, which reads slices of the shared encodedData array.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects application package details.
 */

public final class AppInfoCollector {

	/**
	 * Returns true only for PERMISSION_GRANTED; any other result of checkCallingOrSelfPermission
	 * counts as not granted.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void addPackageDetails(Context context, JSONObject deviceJson) {
		String tag;
		String packageName;
		// The tag is decoded once here and reused by every log call in this method.
		tag = decodeString('\udc7f', 15, 2).intern();
		packageName = context.getPackageName();
		try {
			deviceJson.put(decodeString('\u0377', 2, 0).intern(), packageName);
		} catch (JSONException e) {
			LogUtils.LogError(
					tag,
					decodeString('\u4267', 34, 17).intern(),
					e);
		}

		PackageManager packageManager = context.getPackageManager();

		// Whatever this returns, including a null when no installer is recorded, is passed to put
		// unchanged.
		String installerPackageName = packageManager
				.getInstallerPackageName(packageName);
		try {
			deviceJson.put(decodeString('\u1f3b', 2, 51).intern(), installerPackageName);
		} catch (JSONException e) {
			LogUtils.LogDebug(
					tag,
					decodeString('\0', 52, 53).intern()
					+ e.getLocalizedMessage());
		}

		PackageInfo packageInfo;
		try {
			// Flags of 0 ask for no extra package data. versionCode is stored as a decimal string,
			// so 42 becomes "42".
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			deviceJson.put(decodeString('\0', 2, 105).intern(), Integer
					.toString(packageInfo.versionCode));
			deviceJson.put(decodeString('\u6470', 2, 107).intern(), packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.LogDebug(
					tag,
					decodeString('\u6c96', 33, 109).intern()
					+ packageName
					+ decodeString('\0', 10, 142).intern()
					+ e.getLocalizedMessage());
		} catch (JSONException e) {
			LogUtils.LogDebug(
					tag,
					decodeString('\u913d', 46, 152).intern()
					+ e.getLocalizedMessage());
		}
		ApplicationInfo application;
		try {
			// A missing package is logged with the same decoded message pieces as the version step
			// above.
			application = packageManager.getApplicationInfo(packageName, 0);
			CharSequence appName = packageManager
					.getApplicationLabel(application);
			deviceJson.put(decodeString('\u26c1', 2, 198).intern(), appName.toString());
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.LogDebug(
					tag,
					decodeString('\u6c96', 33, 109).intern()
					+ packageName
					+ decodeString('\0', 10, 142).intern()
					+ e.getLocalizedMessage());
		} catch (JSONException e) {
			LogUtils.LogDebug(
					tag, decodeString('\u8831', 43, 200).intern()
							+ e.getLocalizedMessage());
		}

	}

	/**
	 * The second class is tried only when the first is missing. A different one-character code is
	 * returned for each class that loads, and a third code when neither loads.
	 */
	public static String detectStore() {
		// the result depends on which class can be loaded
		try {
			Class.forName(decodeString('\u1bee', 30, 243).intern());
			return decodeString('\u37a1', 1, 273).intern();
		} catch (ClassNotFoundException e1) {
			try {
				Class.forName(decodeString('\0', 49, 274).intern());
				return decodeString('\u88cd', 1, 323).intern();
			} catch (ClassNotFoundException e2) {
				return decodeString('\u907b', 1, 324).intern();
			}
		}
	}

	private static long xorKey = -3146217611844529918L;

	private static char[] encodedData = {};

	/**
	 * Character i of the result is encodedData[offset + i] XOR (i * xorKey) XOR seed, cut to its
	 * low 16 bits. Offset and length therefore select a slice: length 2 with offset 105 reads
	 * entries 105 and 106.
	 */
	private static String decodeString(final char seed, int length, int offset) {
		char chars[] = new char[length];
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (encodedData[offset + index] ^ (index * xorKey) ^ seed);
		}
		return new String(chars);
	}

}
