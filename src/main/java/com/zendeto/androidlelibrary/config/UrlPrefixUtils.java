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

    /** System property that, when set, replaces every server URL. */
    public static final String BASE_URL_PROPERTY = "melretia.baseUrl";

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
        // The system property melretia.baseUrl (README, Settings) points every index at one
        // server, e.g. the stand-in on 127.0.0.1.
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl != null && !baseUrl.trim().isEmpty()) {
            baseUrl = baseUrl.trim();
            return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        }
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

    /**
     * Index of the server named by a "prefix:" in front of a user name (e.g. "qa:john" gives
     * QA); PRODUCTION when there is no known prefix. The prefix is matched ignoring case.
     */
    public static int getValidPrefixIndex(String userName) {
        String prefix = getPrefix(userName);
        if (prefix == null) {
            return PrefixIndex.PRODUCTION;
        }
        switch (prefix) {
            case PrefixName.STAGING:
                return PrefixIndex.STAGING;
            case PrefixName.QA:
                return PrefixIndex.QA;
            case PrefixName.TEST:
                return PrefixIndex.TEST;
            case PrefixName.DEVELOPMENT:
                return PrefixIndex.DEVELOPMENT;
            case PrefixName.SWIRE:
                return PrefixIndex.SWIRE;
            case PrefixName.QASWIRE:
                return PrefixIndex.QASWIRE;
            case PrefixName.VISIONIOT:
                return PrefixIndex.VISIONIOT;
            default:
                return PrefixIndex.PRODUCTION;
        }
    }

    /**
     * The user name without a known "prefix:" in front; other text is returned trimmed as given.
     */
    public static String getUserNameWithoutPrefix(String userName) {
        if (userName == null) {
            return "";
        }
        String prefix = getPrefix(userName);
        String name = userName.trim();
        return prefix == null ? name : name.substring(prefix.length()).trim();
    }

    private static String getPrefix(String userName) {
        if (userName == null) {
            return null;
        }
        String name = userName.trim().toLowerCase(java.util.Locale.ROOT);
        String[] prefixes = { PrefixName.STAGING, PrefixName.QA, PrefixName.TEST, PrefixName.DEVELOPMENT,
                PrefixName.SWIRE, PrefixName.QASWIRE, PrefixName.VISIONIOT };
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return prefix;
            }
        }
        return null;
    }
}
