/*
 * Tracks a container view type inside the host's view tree and reports when a container attaches
 * or detaches, together with the WebView found inside it. The constructor resolves the type by
 * name. If that works, it posts a registrar to the main looper with a view listener. On attach,
 * the listener finds the first descendant of that type, records it in a weak map, resets state and
 * posts an event. The WebView is attached then if it is already there, or later through a
 * LayoutListener. track stores the pageTag that findWebView uses, and the overridden hooks decide
 * when scripts are injected.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class WebViewTracker extends WebViewBridge {
    // Counters read by the opaque checks below; indexA2 stays even and indexB2 odd, so the guarded branches never run.
    static int indexA2 = 0;
    static int indexB2 = 1;
    /**
     * Added to each decodeString start argument to index cipherBytes.
     */
    private static int keyBase = 1708204750;

    /**
     * Added to decodeString's length argument to give the number of chars produced.
     */
    private static int keyStep = 119;

    private static byte[] cipherBytes = {};

    /**
     * Base value that decodeString adds to firstCharDelta to form the first char.
     */
    private static int charOffset = 1907374282;
    /**
     * Only descendants whose class is assignable to this one are treated as containers.
     */
    private Class targetClass;
    /**
     * Weak keys let containers that are gone be garbage-collected. Key presence also stops a
     * second attach event for the same container.
     */
    private WeakHashMap<View, Boolean> visibleViews = new WeakHashMap<>();
    /**
     * Set by track and passed to ViewFinder.findViews when searching for the WebView.
     */
    private String pageTag;

    public WebViewTracker(
            final Context context,
            final ViewTracker viewTracker,
            final AdConfig config,
            String viewType,
            String viewHash) {
        super(context, config, viewHash);

        // If the name can't be resolved, the constructor logs and returns before the listener is
        // registered, so this tracker then reports no views.
        try {
            targetClass = Class.forName(viewType);
        } catch (ClassNotFoundException e) {
            LogUtils.LogDebug(decodeString(-1708204750, -1907374199, -91, (byte) 64, (short) 0).intern(), 
                decodeString(-1708204723, -1907374213, -88, (byte) 43, (short) 0).intern() + viewType
                + decodeString(-1708204693, -1907374224, -117, (byte) -68, (short) 0).intern() + e.getLocalizedMessage());
            return;
        }

        final WebViewTracker self = this;
        // Posting to the main looper makes registration run on the UI thread whatever thread built
        // the tracker.
        new Handler(Looper.getMainLooper()).post(new ListenerRegistrar(viewTracker, new ViewTracker.ViewListener() {
            
            @Override
            public final void onViewAttached(View v) {
                View viewParent = self.findDescendant(v, self.targetClass);
                // The containsKey check keeps a repeated attach of the same container from
                // resetting state and posting again.
                if (viewParent != null && !visibleViews.containsKey(viewParent)) {
                    visibleViews.put(viewParent, Boolean.valueOf(true));
                    self.reset();
                    // The hash is the container's hashCode in hex, e.g. 6699 becomes "1a2b".
                    self.setViewHash(Integer.toHexString(viewParent.hashCode()));
                    // With no view name set, a tracker that isn't loaded and doesn't ignore
                    // unloads posts an event without a WebView and stops here.
                    if (!self.hasViewName()) {
                        if (!self.isLoaded() && !self.isIgnoreUnload()) {
                            self.postEvent(null, viewParent);
                            return;
                        }
                    }
                    WebView webView = self.findWebView(viewParent);
                    if (webView == null) {
                        // The web view may not be laid out yet; attach it once it appears.
                        viewParent.addOnLayoutChangeListener(new LayoutListener(self, viewParent));
                        self.postEvent(null, viewParent);
                        return;
                    }
                    // Attaches the WebView before posting, so the event goes out with the WebView
                    // already attached.
                    self.attachWebView(webView);
                    self.postEvent(webView, viewParent);
                }
            }

            
            @Override
            public final void onViewDetached(View v) {
                View viewParent = self.findDescendant(v, self.targetClass);
                // remove returns null for containers never recorded, so a detach is posted only
                // after a matching attach. The event carries the detached view v, not the
                // container.
                if (viewParent != null && visibleViews.remove(viewParent) != null) {
                    self.postEventNoPayload(self.getWebView(), v);
                }
            }
        }));
    }

    
    final void track(
            String identifier,
            boolean enabled,
            boolean autoViewHash,
            List<String> viewNames,
            String tag,
            boolean ignoreUnload,
            boolean useDralatecWebView,
            List<String> bridgeNames) {
        // indexB2 is 1, so (1+83)%128 is 84, which is even; this branch is skipped and configure
        // gets false as its last argument.
        if ((indexB2 + 83) % 128 % 2 != 0) {
            super.configure(
                    identifier, 
                    enabled, 
                    autoViewHash, 
                    viewNames, 
                    bridgeNames, 
                    ignoreUnload, 
                    useDralatecWebView, 
                    null, 
                    true);
            this.pageTag = tag;
            return;
        }
        // configure takes bridgeNames before ignoreUnload, which is not the order of track's
        // parameters.
        super.configure(
                identifier, 
                enabled, 
                autoViewHash, 
                viewNames, 
                bridgeNames, 
                ignoreUnload, 
                useDralatecWebView, 
                null, 
                false);
        this.pageTag = tag;
    }

    
    /**
     * Depth-first pre-order search that tests each child before its subtree and returns the first
     * match. The parent itself is never tested, and a non-ViewGroup parent or no match gives null.
     * For children [A, B] where A contains a match, A's match is returned before B is looked at.
     */
    private View findDescendant(View parent, Class descendantType) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (descendantType.isAssignableFrom(child.getClass())) {
                    return child;
                }
                child = findDescendant(child, descendantType);
                if (child != null) {
                    if ((indexB2 + 35) % 128 % 2 != 0) {
                        int a = 73 / 0;
                    }
                    return child;
                }
            }
        }
        return null;
    }

    
    /**
     * Package-private so LayoutListener can retry the lookup after a layout change. It returns the
     * first WebView that ViewFinder reports under parent for pageTag, or null.
     */
    WebView findWebView(View parent) {
        WebView webView = null;
        List<View> views = ViewFinder.findViews(parent, WebView.class, this.pageTag, true, false, null);
        if (views != null && views.size() > 0) {
            return (WebView) views.get(0);
        }
        // (1+17) is 18, which is even, so this check is skipped and null is returned when nothing
        // was found.
        if ((indexB2 + 17) % 128 % 2 != 0) {
            webView.hashCode();
        }
        return webView;
    }

    
    /**
     * Injection happens only when a view name is set. Since indexB2 is odd, both guarded blocks
     * are skipped and super.injectScript runs once.
     */
    @Override
    protected final void injectScript(WebView webView) {
        if ((indexB2 + 29) % 128 % 2 != 0) {
            boolean named = hasViewName();
            int a = 95 / 0;
            if (!named) {
                return;
            }
        } else if (!hasViewName()) {
            return;
        }
        if ((indexB2 + 45) % 128 % 2 != 0) {
            super.injectScript(webView);
            int a = 90 / 0;
            return;
        }
        super.injectScript(webView);
    }

    
    /**
     * Returns true only while no container is recorded as attached. (0+39) is odd, so the check
     * below is skipped.
     */
    @Override
    protected final boolean canInject() {
        boolean empty = this.visibleViews.isEmpty();
        if ((indexA2 + 39) % 128 % 2 == 0) {
            int a = 95 / 0;
        }
        return empty;
    }

    
    /**
     * (1+77)%128 is 78, which is even, so enabled stays false and this always returns false.
     */
    @Override
    protected final boolean isEnabled() {
        boolean enabled = false;
        if ((indexB2 + 77) % 128 % 2 != 0) {
            enabled = true;
        }
        return enabled;
    }

    
    /**
     * The result is exactly prefixName's; (0+73) is odd, so the check below is skipped.
     */
    @Override
    protected final String buildJsCall(String name) {
        String prefixName = prefixName(name);
        if ((indexA2 + 73) % 128 % 2 == 0) {
            ((Object) null).hashCode();
        }
        return prefixName;
    }

    
    /**
     * windowState is left unchanged; the only statement is a check that (1+87)=88, an even number,
     * leaves skipped.
     */
    @Override
    protected final void addWindowState(JSONObject windowState, WebView webView) {
        if ((indexB2 + 87) % 128 % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(int start, int firstCharDelta, int length, byte mask, short addend) {
        StringBuilder str = new StringBuilder();
        // The number of chars is keyStep plus length; for example, a length of -100 would give 19.
        int count = keyStep + length;
        // A count of exactly -1 means the length is read from cipherBytes instead.
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            if ((indexB2 + 7) % 128 % 2 != 0) {
                byte[] bytes = cipherBytes;
                ((Object) null).hashCode();
                if (bytes != null) count = (byte) (cipherBytes[keyBase + start] + keyStep); else
                count = (short) (((short[]) null)[keyBase + start] + keyStep);
            } else {
                if (cipherBytes != null) count = (byte) (cipherBytes[keyBase + start] + keyStep); else
                count = (short) (((short[]) null)[keyBase + start] + keyStep);
            }
        }
        // A count of zero or less returns an empty string.
        if (count > 0) {
            // Reading starts at the end of the slice and moves back one byte per char. When the
            // length came from the table, it starts one byte further on.
            int offset = (lengthFromTable ? 1 : 0) + (keyBase + (start + count - 2));
            // The first char comes from charOffset plus firstCharDelta alone, not from the table.
            char c = (char) (charOffset + firstCharDelta);
            str.append(c);
            for (int j = 1; j < count; j++) {
                int nextOffset;
                if (cipherBytes != null) {
                    if ((indexA2 + 85) % 128 % 2 == 0) {
                        nextOffset = offset + 37;
                        c = (char) (((byte) (cipherBytes[offset] + addend) & mask) + c);
                    } else {
                        nextOffset = offset - 1;
                        // Each later char is the previous char plus the masked byte, so every char
                        // depends on all the ones before it.
                        c = (char) (((byte) (cipherBytes[offset] + addend) ^ mask) + c);
                    }
                } else {
                    nextOffset = offset - 1;
                    c = (char) (((short) (((short[]) null)[offset] + addend) ^ mask) + c);
                }
                str.append(c);
                offset = nextOffset;
            }
        }
        return str.toString();
    }

}
