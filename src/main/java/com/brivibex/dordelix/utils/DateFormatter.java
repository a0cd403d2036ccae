/*
 * Holds shared date patterns, all in the UK locale, so the month names in LABEL_DATE_FORMAT are
 * English. SimpleDateFormat keeps mutable state, so these shared instances need outside
 * synchronization when used from more than one thread.
 */
package com.brivibex.dordelix.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {

    public static final SimpleDateFormat GENERAL_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);
    public static final SimpleDateFormat LABEL_DATE_FORMAT = new SimpleDateFormat("dd MMM HH:mm", Locale.UK);
    public static final SimpleDateFormat FILENAME_DATE_FORMAT = new SimpleDateFormat("ddMMyyHHmmss", Locale.UK);
    public static final SimpleDateFormat LOG_DEBUG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.UK);
    /**
     * The anonymous subclass initializer pins log timestamps to UTC, while the other formats use
     * the default time zone.
     */
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.UK) {
        {
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    };

    private DateFormatter() { }
}
