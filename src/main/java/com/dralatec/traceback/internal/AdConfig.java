/*
 * Holds a JSON configuration read from a key-value store and serves typed settings from it,
 * falling back to built-in defaults when a key is absent. The constructor loads the stored JSON
 * and checks whether that entry has expired. If it has, it starts a remote fetch through the
 * ReportBuilder; otherwise it marks the config ready at once. The fetched flag and the observers
 * list are only touched inside runnables posted to the main looper, so addObserver and
 * notifyObservers take effect in posting order. configJson is read and replaced only through its
 * synchronized accessors, so a config swapped in after a fetch is seen by later getter calls.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches and stores runtime configuration for the SDK.
 */
public final class AdConfig {

	/**
	 * Set true once notifyObservers' runnable has run; after that, addObserver runs a new handler
	 * straight away instead of queueing it.
	 */
	private boolean fetched;

	Context appContext;
	KeyValueStore prefsStore;

	/**
	 * Holds handlers waiting for the first notification; the list is cleared after each
	 * notification, so a queued handler runs once.
	 */
	private List<EventHandler> observers;
	private ReportBuilder requestManager;

	private JSONObject configJson;
	private ConfigCache configCache;

	/* ---------- Fallback constants ---------- */
	private final boolean enabled					= true;
	private final boolean debugMode					= false;
	private final boolean autoUpload				= true;
	private final boolean compressionEnabled		= true;
	private final double  defaultSampleRatio		= 5.0;
	/**
	 * 24 hours is 86,400,000 ms, which fits in an int, whose maximum is about 2.1 billion, so
	 * these casts do not overflow.
	 */
	private final int     cacheTtlMillis			= (int) TimeUnit.HOURS.toMillis(24);
	private final int     refreshIntervalMillis		= (int) TimeUnit.HOURS.toMillis(24);
	private final int     retryIntervalMillis		= (int) TimeUnit.HOURS.toMillis(24);
	private final int     timeoutMillis				= (int) TimeUnit.SECONDS.toMillis(120);
	private final int     maxRetries				= 40;
	private final int     defaultPort				= 9985;

	private final String  defaultText				= decodeString('\0', 7, 0).intern();
	private final String  fallbackText				= decodeString('\0', 9, 7).intern();
	/**
	 * This value is made once per instance from a random UUID with every occurrence of a decoded
	 * one-character string removed, plus a decoded prefix.
	 */
	private final String  installId					= decodeString('\0', 1, 16).intern() +
			UUID.randomUUID().toString().replace(decodeString('\0', 1, 17).intern(), "");

	private static long hashSeed = 3084465609109834449L;
	private static char[] encodedChars = {};

	public AdConfig(Context ctx,
					KeyValueStore store,
					ReportBuilder builder) throws UnsupportedEncodingException {

		// Storing the application context means no shorter-lived context such as an Activity is
		// kept; ConfigFetchCallback also uses it to register broadcasts.
		this.appContext      = ctx.getApplicationContext();
		this.prefsStore      = store;
		this.requestManager  = builder;

		// This must come after prefsStore is assigned, because loadConfigJson reads from it.
		this.configJson      = loadConfigJson();
		this.configCache     = new ConfigCache();

		this.fetched         = false;
		// The list is created before the expiry check because both branches lead to
		// notifyObservers, whose runnable iterates this list.
		this.observers       = new ArrayList<>();

		// Fetch fresh settings if the cache has expired
		int expiresIn = getConfigJson().optInt(
			decodeString('\u0633', 3, 66).intern(),
			retryIntervalMillis
		);

		// The expiry window is read from the stored config, defaulting to retryIntervalMillis (24
		// hours), and checked against the same key that loadConfigJson reads. When expired, the
		// fetch callback calls notifyObservers later.
		if (prefsStore.isExpired(
				decodeString('\0', 13, 18).intern(),
				expiresIn)) {

			fetchConfig();
		} else {
			notifyObservers();
		}
	}

	private synchronized JSONObject getConfigJson() {
		return configJson;
	}

	final synchronized void setConfigJson(JSONObject newJson){
		configJson = newJson;
	}

	/** Public API -------------------------------------------------------------*/
	public final void queueEvent(RemoteValueFetcher fetcher) {
		configCache.load(fetcher);
	}

	/* ---------------------------------------------------- persistence / retrieval */
	private JSONObject loadConfigJson() {
		String raw = prefsStore.getValue(decodeString('\0', 13, 18).intern());
		if (raw != null) {
			// A stored value that fails to parse is ignored, so a missing or corrupt entry gives
			// an empty config and every getter returns its default.
			try { return new JSONObject(raw); } catch (JSONException ignored) {}
		}
		return new JSONObject();
	}

	/* ------------------------------------------------------------- remote GET */
	final void fetchConfig() {
		// On success the callback stores the result and notifies observers. On error it registers
		// a receiver that calls fetchConfig again.
		ResponseHandler handler = new ConfigFetchCallback(this);
		requestManager.fetch(
				requestManager.getStorage().lookup(decodeString('\0', 6, 31).intern()),
				handler);
	}

	/**
	 * The synchronized modifier only covers posting the runnable; the flag and list updates
	 * themselves happen later on the main thread.
	 */
	final synchronized void notifyObservers() {
		final AdConfig self = this;
		new Handler(Looper.getMainLooper()).post(new SafeRunnable(){
			@Override
			public void safeRun() throws UnsupportedEncodingException {
				self.fetched = true;
				for (EventHandler h : self.observers) h.handle(self);
				self.observers.clear();
			}
		});
	}

	/**
	 * Both this and notifyObservers post to the main looper, so a handler added before
	 * notification is queued and one added after runs directly.
	 */
	public final void addObserver(final EventHandler handler) {
		final AdConfig self = this;
		new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
			@Override
			public void safeRun() throws UnsupportedEncodingException {
				if (self.fetched) handler.handle(self);
				else              self.observers.add(handler);
			}
		});
	}

	/* -------------------------------------------------------------- getters */
	public final int getBatchSize() {
		// When the key is absent this falls back to timeoutMillis (120,000 ms).
		return getConfigJson().optInt(
				decodeString('\uc0a7', 3, 37).intern(),
				timeoutMillis);
	}

	public final int getBufferSize() {
		return getConfigJson().optInt(decodeString('\0', 3, 40).intern(), 40);
	}

	public final int getPort() {
		return getConfigJson().optInt(decodeString('\0', 3, 43).intern(), defaultPort);
	}

	public final double getSampleRatio() {
		return getConfigJson().optDouble(decodeString('\0', 3, 46).intern(), defaultSampleRatio);
	}

	/**
	 * A missing nested object and a missing field both give the string decoded with the same
	 * arguments as defaultText.
	 */
	public final String getEndpointUrl() {
		String url;
		JSONObject root = getConfigJson().optJSONObject(decodeString('\uebe8', 3, 49).intern());
		if (root != null) {
			url = root.optString(decodeString('\u5a59', 1, 52).intern(), decodeString('\0', 7, 0).intern());
		}
		else {
			url = decodeString('\0', 7, 0).intern();
		}
		return url;
	}

	public final String getServerName() {
		JSONObject root = getConfigJson().optJSONObject(decodeString('\uebe8', 3, 49).intern());
		// This reads the same nested object as getEndpointUrl; the default is decoded with the
		// same arguments as fallbackText.
		if (root == null) return decodeString('\0', 9, 7).intern();
		return root.optString(decodeString('\uc093', 1, 53).intern(), decodeString('\0', 9, 7).intern());
	}

	public final String getInstallId() {
		// Since installId is random per instance, each new AdConfig reports a different id unless
		// the config stores one.
		return getConfigJson().optString(decodeString('\uc879', 3, 54).intern(), installId);
	}

	/* ---------- Flag / limit retrievers ---------- */
	public final boolean isEnabled(){
		return getConfigJson().optBoolean(decodeString('\u1c99', 3, 57).intern(), enabled);
	}

	public final int getCacheTtlMillis(){
		return getConfigJson().optInt(decodeString('\0', 3, 60).intern(), cacheTtlMillis);
	}

	public final int getTimeoutMillis(){
		return getConfigJson().optInt(decodeString('\0', 3, 63).intern(), timeoutMillis);
	}

	/** Simple delegates to the config cache ---- */
	public final List<String> getAllowedHosts()  { return configCache.getKeys(); }
	public final int  getTotalCount()            { return configCache.getLimit(); }
	public final List<String> getBlockedHosts()  { return configCache.getNames(); }
	public final int  getQueueSize()             { return configCache.getRetryCount(); }

	public final boolean isDebugMode(){
		return getConfigJson().optBoolean(decodeString('\0', 3, 69).intern(), debugMode);
	}

	/**
	 * A new list is built on each call. A missing array gives an empty list, and entries are
	 * converted with optString.
	 */
	public final List<String> getBlockedConnectors() {
		List<String> result = new ArrayList<>();
		JSONArray custom = getConfigJson().optJSONArray(decodeString('\u1753', 3, 72).intern());

		if (custom == null) return result;
		for (int i = 0; i < custom.length(); i++) {
			result.add(custom.optString(i));
		}
		return result;
	}

	public final List<String> getIgnoredEvents() {
		// Entries from configCache come first, followed by those from the JSON array; duplicates
		// are kept.
		List<String> base = configCache.getIds();
		base.addAll(JsonUtils.readStringList(
				getConfigJson(), decodeString('\u0625', 3, 75).intern(), new ArrayList<String>()));
		return base;
	}

	public final List<String> getAllowedEvents() {
		List<String> base = configCache.getTags();
		base.addAll(JsonUtils.readStringList(
				getConfigJson(), decodeString('\ue9fc', 3, 78).intern(), new ArrayList<String>()));
		return base;
	}

	public final boolean isAutoUpload(){
		return getConfigJson().optBoolean(decodeString('\ucd4b', 4, 81).intern(), autoUpload);
	}

	public final boolean isTracking(){
		// The default is the literal true rather than a field.
		return getConfigJson().optBoolean(decodeString('\0', 4, 85).intern(), true);
	}

	/** Decodes a string from the encoded character table. */
	private static String decodeString(char key, int len, int off) {
		char[] output = new char[len];
		for (int i = 0; i < len; i++) {
			output[i] = (char) (key ^ (i * hashSeed) ^ encodedChars[i + off]);
		}
		return new String(output);
	}
}
