/*
 * Holds one UI trace entry. The constructor records the time in milliseconds and derives date text
 * from it, then stores the class name, method name and metadata. id starts null and is set through
 * setId.
 */
package com.brivibex.dordelix.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Record of one UI trace: the screen (className), the view or action (methodName) and optional
 * details. timestamp holds epoch milliseconds, and date holds the same instant as UTC text.
 */
public class UITraceRoom {
    private Long id;

    private Long timestamp;

    private String date;

    private String className;

    private String methodName;

    private String metaData;

    public UITraceRoom(Long timestamp, String className, String methodName, String metaData) {
        this.timestamp = timestamp;
        // The text is UTC with whole seconds: 61000 ms gives "1970-01-01 00:01:01" under a locale
        // with ASCII digits. A null timestamp makes format throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = formatter.format(timestamp);
        this.className = className;
        this.methodName = methodName;
        this.metaData = metaData;
    }

    public String getClassName() {
        return className;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getMethodName() {
        return methodName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Only timestamp changes here; date keeps the text computed in the constructor.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
