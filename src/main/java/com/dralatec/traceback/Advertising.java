package com.dralatec.traceback;

/**
 * The kinds of ads, and the kinds of advertiser ids, with the numbers the events carry.
 */
public final class Advertising {
    public enum AdType {
        INTERSTITIAL(1),
        REWARDED_VIDEO(2),
        BANNER(3),
        NATIVE(4),
        NATIVE_HTML(5),
        APP_WALL(6),
        OFFER_WALL(7),
        EXTERNAL(8);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the ad type with the given number, or null when there is none.
         */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(1),
        DOMAIN(2),
        AMAZON_ID(3),
        APP_NAME(4);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
