package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChartboostAdapter extends ConnectorAdListener {

    private boolean layoutListenerAdded = false;
    private static int retryDelay = 200;
    private Set<Integer> seenHashes = new HashSet<Integer>();
    private int adHash;
    private JSONObject clickData;
    private boolean adPending;
    private String sharedPrefValue;
    JSONObject webViewData;
    private String adLocation;
    private Advertising.AdType adType;

    private SafeRunnable installDelegateTask;

    ChartboostAdapter(ChartboostConnector connector) {
        super(connector);
        installDelegateTask = new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (!ensureDelegateInstalled(false)) {
                    // Retry with a doubling delay, then force the delegate in
                    switch (retryDelay >= 5000 ? 5 : 6) {
                        case 6:
                            postDelayedOnMainThread(this, retryDelay);
                            retryDelay <<= 1;
                            return;

                        default:
                            LogUtils.LogDebug(decodePairs("", (byte) 40, 27).intern(),
                                    decodePairs("", (byte) 118, 30).intern());
                            ensureDelegateInstalled(true);
                            return;

                    }
                }
            }
        };

        postOnMainThread(installDelegateTask);
    }

    @Override
    public final void setupListeners() {
        getAgent().setupActivityListener(buildActivityListenerParams());
    }

    @Override
    public final void register() {
        registerForEvent(new StringBuilder().append(EVENT_WEB_CHROME_CLIENT).append(decodeString(0, 1, '\0').intern())
                .append(decodeString(1, 30, '\0').intern()).toString(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... extras) {
                onWebChromeClientEvent(eventData);
            }

        });

        registerForEventOnMainThread(EVENT_ACTIVITY_STARTED, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... extras) {
                ensureDelegateInstalled(true);
                Activity activity = (Activity)getParam(0, extras);
                if (activity != null) {
                    addLayoutListener(activity);
                }
            }

        });

    }

    @Override
    public final void destroy() {
        getAgent().removeActivityListener(buildActivityListenerParams());
    }

    private static JSONObject buildActivityListenerParams() {
        JSONObject parameters = new JSONObject();

        try {
            parameters.put(decodeString(121, 14, '\u9b57').intern(), CBImpressionActivity.class.getName());
            parameters.put(decodeString(135, 14, '\0').intern(), decodeString(1, 30, '\0').intern());
            parameters.put(decodeString(149, 18, '\0').intern(), true);

        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                    decodeString(167, 29, '\u121d').intern() + e + decodeString(196, 3, '\uc90c').intern()
                    + e.getLocalizedMessage());

        }

        return parameters;
    }

    private JSONObject findAdJsonObject(Object o, int recursionDepth, Set<Object> seen) {
        if (recursionDepth == 7 || o == null || seen.contains(o)) {
            return null;
        }

        // Activities reached through references are not searched
        if (recursionDepth > 0 && o instanceof Activity) {
            return null;
        }

        seen.add(o);

        for (Field field : getAgent().getFields(o, true)) {
            JSONObject adInfo;
            try {
                field.setAccessible(true);
                if (field.getType().equals(JSONObject.class)) {
                    adInfo = (JSONObject)field.get(o);
                    if (adInfo != null && adInfo.has(decodeString(199, 6, '\u5d60').intern())
                            && !seenHashes.contains(adInfo.optString(decodeString(205, 5, '\0').intern()).hashCode())) {
                        seenHashes.add(adInfo.optString(decodeString(205, 5, '\0').intern()).hashCode());
                        return adInfo;
                    }
                    adInfo = null;
                } else if (field.get(o) instanceof WeakReference && ((WeakReference) field.get(o)).get() != null) {
                    adInfo = findAdJsonObject(((WeakReference) field.get(o)).get(), recursionDepth + 1, seen);
                } else if (field.get(o) instanceof Object
                        && field.get(o).getClass().getName().startsWith(decodeString(210, 15, '\0').intern())) {
                    adInfo = findAdJsonObject(field.get(o), recursionDepth + 1, seen);
                } else {
                    adInfo = null;
                }

            } catch (IllegalAccessException e) {
                LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                        decodeString(225, 7, '\ubc6e').intern() + e.getLocalizedMessage());
                continue;
            }

            if (adInfo != null) {
                return adInfo;
            }

        }

        return null;
    }

    final boolean ensureDelegateInstalled(boolean force) {
        if (findChartboostInstance() == null && findChartboostInHolder() == null
                && findSharedPrefsHolderInstance() == null) {
            return false;
        }

        boolean replaceDelegate;
        if (Chartboost.getDelegate() == null) {
            replaceDelegate = force;
        } else {
            replaceDelegate = !(Chartboost.getDelegate() instanceof ChartboostDelegateWrapper);
        }

        if (replaceDelegate) {
            LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), decodeString(232, 39, '\u7adc').intern());
            Chartboost.setDelegate(new ChartboostDelegateWrapper(Chartboost.getDelegate()));

            sendEvent(EVENT_START_DISPLAY_TIMER, new JSONObject());
        }

        postOnConnectorThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (sharedPrefValue == null) {
                    SharedPreferences sharedPreferences = getContext()
                            .getSharedPreferences(decryptString("").intern(), Context.MODE_PRIVATE);
                    sharedPrefValue = sharedPreferences.getString(decryptString("").intern(), null);

                    if (sharedPrefValue == null) {
                        Class cbMediationType = findMediationClass();

                        if (cbMediationType != null) {
                            sharedPrefValue = getAgent().getFirstString(cbMediationType,
                                    decryptString("").intern());

                            LogUtils.LogDebug(decryptString("").intern(),
                                    decryptString("").intern() + sharedPrefValue);
                        }
                    }
                }
            }

        });

        return Chartboost.getDelegate() != null && Chartboost.getDelegate() instanceof ChartboostDelegateWrapper;
    }

    private static Chartboost findChartboostInstance() {
        try {
            for (Field field : Chartboost.class.getDeclaredFields()) {
                switch (field.getType().equals(Chartboost.class) ? '\013' : 'U') {
                    case 'U':
                        continue;

                    case '\013':
                        field.setAccessible(true);

                        return (Chartboost)field.get(null);

                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                    decodeString(271, 49, '\ue4a8').intern() + e.getLocalizedMessage());

        }

        return null;
    }

    private Object findChartboostInHolder() {
        try {
            Class clz = findClassWithField(Chartboost.class, 0);

            switch (clz != null ? 18 : 35) {
                case 18:
                    for (Field field : clz.getDeclaredFields()) {
                        switch (!field.getType().equals(Chartboost.class) ? 38 : 5) {
                            case 38:
                                continue;

                            case 5:
                                field.setAccessible(true);

                                return field.get(null);

                        }

                    }
                case 35:

            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                    decodeString(271, 49, '\ue4a8').intern() + e.getLocalizedMessage());

        }

        return null;
    }

    private Object findSharedPrefsHolderInstance() {
        try {
            Class clz = findClassWithField(SharedPreferences.class, 1);

            switch (clz == null ? 2 : 9) {
                case 2:
                    return null;

            }

            // Looks for a static field holding an instance of the class itself
            for (Field field : clz.getDeclaredFields()) {
                switch (field.getType().equals(clz) ? 10 : 14) {
                    case 14:
                        continue;

                    case 10:
                        field.setAccessible(true);

                        return field.get(null);

                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                    decodeString(271, 49, '\ue4a8').intern() + e.getLocalizedMessage());

        }

        return null;
    }

    private Class findClassWithField(Class<?> fieldType, int index) {
        // Probes the single-letter classes of the Chartboost package
        for (char c = 'a'; c <= 'z'; c++) {
            try {
                Class clz = Class.forName(Chartboost.class.getPackage().getName() + decodeString(320, 1, '\0').intern() + c);

                switch ((getAgent().getFirstFieldOfType(clz, fieldType, 0, index) != null) ? 8 : 7) {
                    case 8:
                        return clz;

                }

            } catch (ClassNotFoundException e) {

            }

        }

        return null;
    }

    private Class findMediationClass() {
        for (char c = 'a'; c <= 'z'; c++) {
            try {
                Class clz = Class.forName(Chartboost.class.getPackage().getName() + decodeString(320, 1, '\0').intern() + c);

                switch ((getAgent().getFirstFieldOfType(clz, Chartboost.CBMediation.class, Modifier.STATIC, 0) != null) ? 1 : 5) {
                    case 1:
                        return clz;

                }

            } catch (ClassNotFoundException e) {

            }

        }

        return null;
    }

    final void sendImpressionExtra() {
        switch (adPending ? '\007' : '\005') {
            case '\005':
                break;

            case '\007':
                sendEvent(EVENT_IMP_EXTRA, buildEventData(getAgent().copyJSONObject(webViewData), adHash, adType, adLocation));

                break;

        }

    }

    private static String findMatchingAdValue(JSONArray entries, String clicked, String impression) {
        for (int index = 0; index < entries.length(); index++) {
            JSONObject entry = entries.optJSONObject(index);

            if (entry != null && entry.optString(decodeString(496, 4, '\u6264').intern()).equals(clicked)
                    && entry.optString(decodeString(500, 4, '\0').intern()).equals(impression)) {
                return entry.optString(decodeString(504, 5, '\0').intern());
            }

        }

        return null;
    }

    private JSONObject buildEventData(JSONObject eventData, int adHash, Advertising.AdType adType, String adLocation) {
        try {
            switch (((adType != Advertising.AdType.INTERSTITIAL) || (clickData == null)) ? 4 : 6) {
                case 4:
                    break;

                case 6:
                    getAgent().copyJSONEntries(eventData, clickData);

                    break;

            }

            eventData.put(decodeString(582, 7, '\0').intern(), sharedPrefValue);
            eventData.put(decodeString(589, 10, '\ub9b9').intern(), adLocation);
            eventData.put(EVENT_KEY_AD_TYPE, adType.getValue());
            eventData.put(EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
            eventData.put(EVENT_KEY_INTEGRATION, decodeString(599, 10, '\0').intern());
            eventData.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            eventData.put(EVENT_KEY_SIV, getConnector().getSdkVersion());


        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                    decodeString(609, 27, '\u661d').intern() + e.getLocalizedMessage());

        }

        return eventData;
    }

    private void onWebChromeClientEvent(JSONObject eventData) {
        try {
            JSONObject params = eventData.optJSONObject(EVENT_KEY_WCC_PARAMS);
            eventData.remove(EVENT_KEY_WCC_PARAMS);
            if (params == null) {
                return;
            }

            if (!params.optString(EVENT_KEY_WCC_METHOD_NAME).equals(WCC_METHOD_ON_JS_PROMPT)) {
                return;
            }

            String message = params.optString(EVENT_KEY_WCC_MESSAGE);
            String value = new JSONObject(message).optString(decodeString(31, 9, '\u4734').intern());
            if (!decodeString(40, 7, '\u0d77').intern().equals(value)) {
                return;
            }

            eventData.put(EVENT_KEY_CLICK_SOURCE, decodeString(47, 3, '\0').intern());
            if (webViewData != null) {
                getAgent().copyJSONEntries(eventData, webViewData);
            }
            sendEvent(EVENT_AD_CLICKED, buildEventData(eventData, adHash, adType, adLocation));
        } catch (JSONException e) {
            getAgent().sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
                    decodeString(77, 34, '\u54f8').intern(), decodeString(111, 10, '\0').intern(), e);
        }
    }

    private void addLayoutListener(Activity activity) {
        if (layoutListenerAdded) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutListenerAdded = true;
            activity.getWindow().getDecorView().addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
    }

    private void closeAd(Advertising.AdType type, String location) {
        if (adPending) {
            LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), type + decodeString(572, 10, '\u16f3').intern());
            adPending = false;
            JSONObject eventData = new JSONObject();
            if (webViewData != null) {
                getAgent().copyJSONEntries(eventData, webViewData);
            }
            sendEvent(EVENT_AD_CLOSED, buildEventData(eventData, adHash, type, location));
        }
    }

    private void adClickedFor(Advertising.AdType type, String location) {
        LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), type + decodeString(509, 11, '\0').intern());
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(EVENT_KEY_CLICK_SOURCE, decodeString(520, 3, '\0').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(50, 27, '\0').intern(),
                    decodeString(523, 27, '\u4ecb').intern() + e.getLocalizedMessage());
        }
        if (webViewData != null) {
            getAgent().copyJSONEntries(eventData, webViewData);
        }
        sendEvent(EVENT_AD_CLICKED, buildEventData(eventData, adHash, type, location));
    }

    private void adDisplayedFor(Advertising.AdType type, String location) {
        LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), type + decodeString(321, 13, '\0').intern());
        adPending = true;
        adType = type;
        adHash = (int) (Math.random() * Integer.MAX_VALUE);
        adLocation = location;
        clickData = null;

        if (type == Advertising.AdType.INTERSTITIAL) {
            Field impressionField = getAgent().getFirstFieldWithPrefix(Chartboost.class,
                    decodeString(636, 24, '\u9936').intern());
            if (impressionField != null) {
                try {
                    impressionField.setAccessible(true);
                    // Read from the Chartboost instance, otherwise from the one the holder keeps
                    Object owner = findChartboostInstance();
                    if (owner == null) {
                        owner = findChartboostInHolder();
                    }
                    Object impression = impressionField.get(owner);
                    if (impression != null) {
                        Field responseField = getAgent().getFirstFieldWithPrefix(impression.getClass(),
                                decodeString(660, 28, '\0').intern());
                        if (responseField != null) {
                            responseField.setAccessible(true);
                            Object response = responseField.get(impression);
                            JSONObject responseJson = new JSONObject(response.toString());
                            if (responseJson.optInt(decodeString(199, 6, '\u5d60').intern()) == 200) {
                                clickData = new JSONObject();
                                clickData.put(decodeString(688, 17, '\0').intern(),
                                        responseJson.getString(decodeString(705, 2, '\0').intern()));
                                String link = responseJson.getString(decodeString(334, 4, '\uc951').intern());
                                if (link.contains(decodeString(338, 3, '\u21be').intern())) {
                                    clickData.put(EVENT_KEY_DESTINATION_URL, link);
                                }
                                clickData.put(EVENT_KEY_AD_PACKAGE, getAgent().extractPackageNameFromString(
                                        responseJson.getString(decodeString(334, 4, '\uc951').intern())));
                                clickData.put(decodeString(707, 12, '\0').intern(),
                                        new JSONObject(responseJson.getString(decodeString(719, 8, '\ub499').intern()))
                                        .getString(decodeString(727, 11, '\u0c9e').intern()));
                            }
                        }
                    }
                } catch (Exception e) {
                    getAgent().sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
                            decodeString(738, 21, '\ua29d').intern() + e.getLocalizedMessage(),
                            decodeString(111, 10, '\0').intern(), e);
                }
            }
        }

        sendEvent(EVENT_AD_DISPLAYED, buildEventData(new JSONObject(), adHash, type, location));
        if (clickData != null && clickData.has(EVENT_KEY_DESTINATION_URL)) {
            sendEvent(EVENT_IMP_EXTRA, buildEventData(new JSONObject(), adHash, type, location));
        }

        webViewData = null;
        WebView adWebView = getAgent().getAdWebViewFromActivity(getAgent().getCurrentActivity(), -1, null);
        if (adWebView == null) {
            return;
        }

        JSONObject adInfo = findAdJsonObject(adWebView, 0, new HashSet<Object>());
        if (adInfo == null) {
            return;
        }

        webViewData = new JSONObject();
        String link = adInfo.optString(decodeString(334, 4, '\uc951').intern());
        if (!TextUtils.isEmpty(link) && link.contains(decodeString(338, 3, '\u21be').intern())) {
            try {
                webViewData.put(EVENT_KEY_DESTINATION_URL, link);
                sendImpressionExtra();
            } catch (JSONException e) {
            }
            return;
        }

        try {
            webViewData.put(decodeString(341, 11, '\0').intern(),
                    adInfo.optJSONObject(decodeString(352, 6, '\ub029').intern())
                    .optJSONArray(decodeString(341, 11, '\0').intern()));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
                    decodeString(358, 25, '\uefaa').intern(), decodeString(111, 10, '\0').intern(), e);
        }

        try {
            JSONArray entries = adInfo.optJSONObject(decodeString(383, 7, '\u8a9a').intern())
                    .optJSONArray(decodeString(390, 8, '\u2f91').intern());
            String advertiserId = findMatchingAdValue(entries, decodeString(398, 9, '\u61d7').intern(),
                    decodeString(407, 5, '\u2ed4').intern());
            if (!TextUtils.isEmpty(advertiserId) && !advertiserId.equals(decodeString(412, 14, '\u1ec0').intern())) {
                try {
                    webViewData.put(EVENT_KEY_ADVERTISER_ID, advertiserId);
                    webViewData.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                    webViewData.put(EVENT_KEY_ADVERTISER_ID_SOURCE, decodeString(398, 9, '\u61d7').intern());
                } catch (JSONException e) {
                }
                sendImpressionExtra();
                return;
            }

            String script = findMatchingAdValue(entries, decodeString(426, 6, '\ua9ad').intern(),
                    decodeString(407, 5, '\u2ed4').intern());
            if (TextUtils.isEmpty(script)) {
                getAgent().sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
                        decodeString(432, 14, '\uc263').intern(), decodeString(111, 10, '\0').intern(), null);
                if (!webViewData.has(decodeString(341, 11, '\0').intern())) {
                    return;
                }
                sendImpressionExtra();
                return;
            }

            String encoding = findMatchingAdValue(entries, decodeString(446, 8, '\u2aa2').intern(),
                    decodeString(407, 5, '\u2ed4').intern());
            String decodedScript = decodeString(454, 6, '\0').intern().equals(encoding)
                    ? new String(Base64.decode(script, Base64.DEFAULT)) : script;
            callUtilsJsFunction(new ChartboostJsCallback(this), decodeString(460, 11, '\0').intern(), decodedScript);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
                    decodeString(471, 25, '\0').intern(), decodeString(111, 10, '\0').intern(), e);
        }
    }

    private void adCompletedFor(Advertising.AdType type, String location, int reward) {
        LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), type + decodeString(550, 16, '\0').intern());
        JSONObject eventData = buildEventData(new JSONObject(), adHash, type, location);
        if (reward > 0) {
            try {
                eventData.put(decodeString(566, 6, '\ud9eb').intern(), reward);
            } catch (JSONException e) {
            }
        }
        if (webViewData != null) {
            getAgent().copyJSONEntries(eventData, webViewData);
        }
        sendEvent(EVENT_VIDEO_COMPLETED, eventData);
    }

    static {
        try {
            decodeKey = 8501356245227596019L;
            char[] data = new char[759];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(data, 0, 759);
            encodedChars = data;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    private static String decodePairs(String str, byte shift, int length) {
        char[] chars = str != null ? str.toCharArray() : null;
        char[] table = pairTable;
        char key = pairKey;
        char[] result = new char[length];

        // A trailing unpaired char is only shifted
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - shift);
        }

        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    result[i] = (char) (first - shift);
                    result[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = PairCipher.rowOf(first, key);
                    int firstColumn = PairCipher.columnOf(first, key);
                    int secondRow = PairCipher.rowOf(second, key);
                    int secondColumn = PairCipher.columnOf(second, key);
                    if (firstColumn == secondColumn) {
                        result[i] = table[PairCipher.indexAt(PairCipher.next(firstRow, key), firstColumn, key)];
                        result[i + 1] = table[PairCipher.indexAt(PairCipher.next(secondRow, key), secondColumn, key)];
                    } else if (firstRow == secondRow) {
                        result[i] = table[PairCipher.indexAt(firstRow, PairCipher.next(firstColumn, key), key)];
                        result[i + 1] = table[PairCipher.indexAt(secondRow, PairCipher.next(secondColumn, key), key)];
                    } else {
                        result[i] = table[PairCipher.indexAt(firstRow, secondColumn, key)];
                        result[i + 1] = table[PairCipher.indexAt(secondRow, firstColumn, key)];
                    }
                }
            }
        }
        return new String(result);
    }

    private static String decryptString(String str) {
        char[] buf = str != null ? str.toCharArray() : null;
        buf = CharPermuter.permute(prefsKey, buf);

        for (int i = 4; i < buf.length; i++) {
            buf[i] ^= buf[i % 4] ^ ((i - 4) * prefsKey);
        }

        // The first four chars only seed the XOR and are not part of the result
        return new String(buf, 4, buf.length - 4);
    }

    private static String decodeMethodName(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (methodNameChars[offset + i] ^ i * methodNameKey ^ key);
        }
        return new String(chars);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static long decodeKey;
    private static char[] encodedChars;

    private static char[] pairTable = {};
    private static char pairKey = '\u0005';

    private static long prefsKey = -6795315842545716562L;

    private static char[] methodNameChars = {};
    private static long methodNameKey = 226503868983569629L;

    final class ChartboostDelegateWrapper extends ChartboostDelegate {
        private ChartboostDelegate delegate;

        ChartboostDelegateWrapper(ChartboostDelegate delegate) {
            this.delegate = delegate;
            switch ((this.delegate != null) ? 2 : 8) {
                case 8:
                    this.delegate = new ChartboostDelegate() {

                    };

            }
        }

        @Override
        public final boolean shouldRequestInterstitial(String location) {
            return delegate.shouldRequestInterstitial(location);
        }

        @Override
        public final boolean shouldDisplayInterstitial(String location) {
            return delegate.shouldDisplayInterstitial(location);
        }

        @Override
        public final void didCacheInterstitial(String location) {
            delegate.didCacheInterstitial(location);
        }

        @Override
        public final void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInterstitial(location, error);
        }

        @Override
        public final void didDismissInterstitial(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.closeAd(Advertising.AdType.INTERSTITIAL, location);
                }
            });

            delegate.didDismissInterstitial(location);
        }

        @Override
        public final void didCloseInterstitial(String location) {
            delegate.didCloseInterstitial(location);
        }

        @Override
        public final void didClickInterstitial(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adClickedFor(Advertising.AdType.INTERSTITIAL, location);

                }
            });

            delegate.didClickInterstitial(location);
        }

        @Override
        public final void didDisplayInterstitial(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adDisplayedFor(Advertising.AdType.INTERSTITIAL, location);
                }
            });

            delegate.didDisplayInterstitial(location);
        }

        @Override
        public final boolean shouldRequestMoreApps(String location) {
            return delegate.shouldRequestMoreApps(location);
        }

        @Override
        public final void didCacheMoreApps(String location) {
            delegate.didCacheMoreApps(location);
        }

        @Override
        public final boolean shouldDisplayMoreApps(String location) {
            return delegate.shouldDisplayMoreApps(location);
        }

        @Override
        public final void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadMoreApps(location, error);
        }

        @Override
        public final void didDismissMoreApps(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.closeAd(Advertising.AdType.APP_WALL, location);
                }
            });
            delegate.didDismissMoreApps(location);
        }

        @Override
        public final void didCloseMoreApps(String location) {
            delegate.didCloseMoreApps(location);
        }

        @Override
        public final void didClickMoreApps(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adClickedFor(Advertising.AdType.APP_WALL, location);

                }
            });
            delegate.didClickMoreApps(location);
        }

        @Override
        public final void didDisplayMoreApps(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adDisplayedFor(Advertising.AdType.APP_WALL, location);
                }
            });
            delegate.didDisplayMoreApps(location);
        }

        @Override
        public final void didFailToRecordClick(String location, CBError.CBClickError error) {
            delegate.didFailToRecordClick(location, error);
        }

        // Forwarded by reflection as the delegate may not declare it
        public final void didPauseClickForConfirmation() {
            try {
                Method method = delegate.getClass().getDeclaredMethod(decodeMethodName(28, 0, '\u17f9').intern());

                method.invoke(delegate);
            } catch (Throwable e) {

            }

        }

        public final void didPauseClickForConfirmation(Activity activity) {
            try {
                Method method = delegate.getClass().getDeclaredMethod(decodeMethodName(28, 0, '\u17f9').intern(), Activity.class);

                method.invoke(delegate, activity);
            } catch (Throwable t) {

            }
        }

        @Override
        public final boolean shouldDisplayRewardedVideo(String location){
            return delegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public final void didCacheRewardedVideo(String location){
            delegate.didCacheRewardedVideo(location);
        }

        @Override
        public final void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error){
            delegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public final void didDismissRewardedVideo(final String location){
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.closeAd(Advertising.AdType.REWARDED_VIDEO, location);
                }
            });

            delegate.didDismissRewardedVideo(location);
        }

        @Override
        public final void didCloseRewardedVideo(String location){
            delegate.didCloseRewardedVideo(location);
        }

        @Override
        public final void didClickRewardedVideo(final String location){
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adClickedFor(Advertising.AdType.REWARDED_VIDEO, location);

                }
            });

            delegate.didClickRewardedVideo(location);
        }

        @Override
        public final void didCompleteRewardedVideo(final String location, final int reward){
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adCompletedFor(Advertising.AdType.REWARDED_VIDEO, location, reward);
                }
            });
            delegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public final void didDisplayRewardedVideo(final String location) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    ChartboostAdapter.this.adDisplayedFor(Advertising.AdType.REWARDED_VIDEO, location);
                }
            });
            delegate.didDisplayRewardedVideo(location);
        }

        @Override
        public final void willDisplayVideo(java.lang.String location) {
            delegate.willDisplayVideo(location);
        }

        @Override
        public final void didCacheInPlay(String location) {
            delegate.didCacheInPlay(location);
        }

        @Override
        public final void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInPlay(location, error);
        }

        @Override
        public final void didInitialize() {
            delegate.didInitialize();
        }
    }
}
