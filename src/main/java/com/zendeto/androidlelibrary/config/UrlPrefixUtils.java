package com.zendeto.androidlelibrary.config;

/**
 * URL Prefixing utility class.
 */
public final class UrlPrefixUtils {

    /**
     * 0 is production, which is also the URL returned for any unlisted index.
     */
    public static final class PrefixIndex {
        public static final int PRODUCTION = 0;
        public static final int STAGING = 1;
        public static final int QA = 2;
        public static final int DEVELOPMENT = 3;
        public static final int TEST = 4;
        public static final int SWIRE = 5;
        public static final int QASWIRE = 6;
        public static final int VISIONIOT = 7;
    }

    private static final String TAG = com.zendeto.androidlelibrary.config.UrlPrefixUtils.class.getCanonicalName();

    /**
     * Parallel to PrefixIndex by position: element i names index i. So SWIRE (5) shows "PARTNER"
     * and VISIONIOT (7) shows "HUB". A new index needs an entry at the same position. Each call
     * builds a new array.
     */
    public static final String[] getServerName() {
        return new String[] { "PRODUCTION", "STAGING", "QA", "DEVELOPMENT", "TEST","PARTNER","QAPARTNER","HUB" };
    }

    /**
     * Get the server URL for the given prefix index.
     *
     * @return the server URL, or the production URL for an unknown index.
     */
    public static final String getServerURL(int _prefix_id) {
        // Any value without a case, including negatives and values above 7, falls through to
        // production.
        switch (_prefix_id) {
            case PrefixIndex.STAGING:
                return "https://portal-stg.vendor.example/";
            case PrefixIndex.QA:
                return "https://portal-qa.vendor.example/";

            case PrefixIndex.DEVELOPMENT:
                return "https://portal-dev.vendor.example/";

            case PrefixIndex.TEST:
                return "https://test.vendor-test.example/";

            case com.zendeto.androidlelibrary.config.UrlPrefixUtils.PrefixIndex.SWIRE:
                return "https://portal.partner.example/";

            case com.zendeto.androidlelibrary.config.UrlPrefixUtils.PrefixIndex.QASWIRE:
                return "https://portal-qa.partner.example/";

            case com.zendeto.androidlelibrary.config.UrlPrefixUtils.PrefixIndex.VISIONIOT:
                return "https://hub.partner-net.example/";

            // PRODUCTION shares the default branch, so it returns the same URL as an unknown
            // index.
            case PrefixIndex.PRODUCTION:
            default:
                return "https://portal.vendor.example/";
        }
    }

    /**
     * Get the Standard Prefix.
     */
    public static final class PrefixName {
        public static final String STAGING = "stg:";
        public static final String QA = "qa:";
        public static final String TEST = "test:";
        public static final String DEVELOPMENT = "dev:";
        public static final String SWIRE = "sw:";
        public static final String QASWIRE = "swqa:";
        public static final String VISIONIOT = "vi:";
    }
}
