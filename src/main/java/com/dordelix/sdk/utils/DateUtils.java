package com.dordelix.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the SDK's log.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The current local time in the given SimpleDateFormat pattern.
     */
    public static String getDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
