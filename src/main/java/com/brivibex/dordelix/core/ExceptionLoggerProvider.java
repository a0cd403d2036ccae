/*
 * Supplies the ExceptionLogger in use from a lazily created shared provider. That is the custom
 * logger if one was set, otherwise a default that only prints stack traces. handleException sends
 * each throwable both to that logger and to RoomLogController.
 */
package com.brivibex.dordelix.core;

import android.content.Context;

import com.brivibex.dordelix.log.RoomLogController;

public final class ExceptionLoggerProvider {

    private static ExceptionLoggerProvider instance = null;
    /**
     * The fallback prints the stack trace of a non-null throwable and ignores tag and message in
     * every overload. A null throwable produces no output.
     */
    private ExceptionLogger defaultExceptionLogger = new ExceptionLogger() {
        @Override
        public void logException(Throwable throwable) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void logException(Throwable throwable, String message) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void logException(Throwable throwable, String tag, String message) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    };
    private ExceptionLogger customExceptionLogger;

    private ExceptionLoggerProvider () {
    }

    public static ExceptionLoggerProvider getInstance () {
        if (instance == null) {
            instance = new ExceptionLoggerProvider ();
        }
        return instance;
    }

    public ExceptionLogger getExceptionLogger () {
        return customExceptionLogger == null ? defaultExceptionLogger : customExceptionLogger;
    }

    public void handleException(Throwable throwable, Context context, String tag, String message) {
        // Only the throwable reaches the chosen logger here; the tag and message go solely to
        // RoomLogController, together with the throwable.
        getExceptionLogger().logException(throwable);
        RoomLogController.getInstance(context).logException(tag, message, throwable);
    }

    /**
     * Passing null restores the default logger, because getExceptionLogger falls back whenever the
     * custom one is null.
     */
    public void setExceptionLogger (ExceptionLogger exceptionLogger) {
        customExceptionLogger = exceptionLogger;
    }

}
