/*
 * Holds one logged exception as plain fields read and written through getters and setters. The
 * constructor records the time twice, keeping the milliseconds in timestamp and deriving the text
 * in date. id has no constructor argument and stays null until setId.
 */
package com.brivibex.dordelix.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Record of one logged exception. timestamp holds epoch milliseconds, and date holds the same
 * instant as UTC text.
 */
public class ExceptionLogRoom {
    private Long id;

    private String className;

    private String errorType;

    private String message;

    private String date;

    private Long timestamp;

    public ExceptionLogRoom(String className, String errorType, String message, Long timestamp) {
        this.className = className;
        this.errorType = errorType;
        this.message = message;
        this.timestamp = timestamp;
        // The text has seconds precision in UTC, so 1000 ms becomes "1970-01-01 00:00:01" when the
        // default locale writes ASCII digits. timestamp must not be null, because format throws
        // IllegalArgumentException for null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = formatter.format(timestamp);
    }

    public String getClassName() {
        return className;
    }

    public String getDate() {
        return date;
    }

    public String getErrorType() {
        return errorType;
    }

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * date is derived only in the constructor. setDate and setTimestamp each change one field and
     * leave the other as it was.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
