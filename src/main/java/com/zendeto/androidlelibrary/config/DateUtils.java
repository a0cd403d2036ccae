package com.zendeto.androidlelibrary.config;

import com.bugfender.sdk.MyBugfender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and parsing. Dates that go to a device or come back from getDate are text in
 * DATE_TIME_FORMAT; device times are seconds since 1970.
 */
public final class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();

    /** The text form used by getDate, getSeconds and Utils.getCurrentDateWithCustomTIme. */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /** Seconds since 1970 as DATE_TIME_FORMAT text in the given zone. */
    public static String getDate(long seconds, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(new Date(seconds * 1000L));
    }

    /**
     * DATE_TIME_FORMAT text, read in the given zone, as seconds since 1970; 0 when the text does
     * not parse.
     */
    public static long getSeconds(String dateTime, TimeZone timeZone) {
        if (dateTime == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
            format.setLenient(false);
            format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
            return format.parse(dateTime.trim()).getTime() / 1000L;
        } catch (ParseException e) {
            MyBugfender.Log.e(TAG, e);
        }
        return 0;
    }

    /** A time in milliseconds since 1970 as a Date. */
    public static Date getDateFromMilliseconds(long milliseconds, TimeZone timeZone) {
        return new Date(milliseconds);
    }

    public static String getDateFormat(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getSimpleDateFormat(String pattern, Date date) {
        return getDateFormat(pattern, date);
    }

    /** A server date shown in the phone's time zone with the pattern; "" for no date. */
    public static String getFormatDatetoLocal(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    public static String getUSDateTime(Date date) {
        return getFormatDatetoLocal(date, "MM/dd/yyyy hh:mm:ss a");
    }
}
