/*
 * Holds one log entry. The constructor sets the source, the date and the text, and the getters
 * only read them back; the class has no setters.
 */
package com.melreTia.common;

import java.util.Date;

/**
 * One log row: who wrote it, when, and the text.
 */
public class Message {

    private String source;
    private Date date;
    private String message;

    public Message(String source, Date date, String message) {
        this.source = source;
        this.date = date;
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
