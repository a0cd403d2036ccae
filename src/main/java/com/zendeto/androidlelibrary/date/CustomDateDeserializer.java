/*
 * Turns a JSON date value into a Date by trying, in order, the /Date()/ form, a bare millisecond
 * count, patterns with an explicit offset, then patterns without one, and returns the first that
 * reads the whole text. The helper parse builds a strict SimpleDateFormat for each attempt. The
 * only state is the isUTC flag, fixed at construction, which sets the zone for the offset-less
 * patterns.
 */
package com.zendeto.androidlelibrary.date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's dates: "/Date(ms[+-hhmm])/", plain milliseconds, ISO text with or without a
 * zone, "yyyy-MM-dd HH:mm:ss" and "MM/dd/yyyy hh:mm:ss a". Text without a zone is read as UTC
 * when the deserializer is made with true, else in the phone's zone. Empty text gives null.
 */
public class CustomDateDeserializer implements JsonDeserializer<Date> {

    private static final Pattern DOT_NET_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");

    private static final String[] ZONED_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"
    };

    private static final String[] LOCAL_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd"
    };

    private final boolean isUTC;

    public CustomDateDeserializer() {
        this(false);
    }

    public CustomDateDeserializer(boolean isUTC) {
        this.isUTC = isUTC;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String text = json.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // Only group 1, the millisecond count, is used; a trailing offset such as +0200 is matched
        // but leaves the instant unchanged.
        Matcher matcher = DOT_NET_DATE.matcher(text);
        if (matcher.matches()) {
            return new Date(Long.parseLong(matcher.group(1)));
        }
        // Nine or more digits are needed, so a short number such as 2020 is not read as
        // milliseconds and falls through to the patterns.
        if (text.matches("^-?\\d{9,}$")) {
            return new Date(Long.parseLong(text));
        }
        // A trailing Z becomes +00:00, e.g. 12:00:00Z is read as 12:00:00+00:00, so the XXX
        // patterns take it as an explicit UTC offset.
        String isoText = text.endsWith("Z") ? text.substring(0, text.length() - 1) + "+00:00" : text;
        for (String pattern : ZONED_FORMATS) {
            Date date = parse(isoText, pattern, null);
            if (date != null) {
                return date;
            }
        }
        TimeZone zone = isUTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        for (String pattern : LOCAL_FORMATS) {
            Date date = parse(text, pattern, zone);
            if (date != null) {
                return date;
            }
        }
        throw new JsonParseException("Unparseable date: " + text);
    }

    private static Date parse(String text, String pattern, TimeZone zone) {
        // Locale.US keeps the AM/PM marker readable whatever the phone's language; a new format
        // per call shares no parser state.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // Text left over after the pattern rejects the match, so yyyy-MM-dd cannot accept just the
        // date part of a timestamp.
        return date != null && position.getIndex() == text.length() ? date : null;
    }
}
