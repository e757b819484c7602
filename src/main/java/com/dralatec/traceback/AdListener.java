package com.dralatec.traceback;

/**
 * Set by the host app to hear when an ad is displayed and when it is closed.
 */
public interface AdListener {
    void adDisplayed(String custom, Advertising.AdType adType);

    void adClosed(String custom, Advertising.AdType adType);
}
