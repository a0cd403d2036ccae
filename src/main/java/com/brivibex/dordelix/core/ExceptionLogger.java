/*
 * Contract for recording a throwable, optionally with a message and a tag.
 */
package com.brivibex.dordelix.core;

public interface ExceptionLogger {

    void logException (Throwable throwable);

    void logException (Throwable throwable, String message);

    void logException (Throwable throwable, String tag, String message);

}
