/*
 * Stand-in for the Bugfender remote-logging SDK's app wrapper (com.bugfender.sdk.MyBugfender),
 * which is not served. Logs go to android.util.Log; nothing is sent anywhere.
 */
package com.bugfender.sdk;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyBugfender {

    public static void init(Context context, String appKey, boolean debug) {
    }

    public static String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The wrapper's log calls; the int argument is an android.util.Log priority and is ignored. */
    public static class Log {
        public static void d(String tag, String msg) {
            android.util.Log.d(tag, String.valueOf(msg));
        }

        public static void d(String tag, String msg, int level) {
            d(tag, msg);
        }

        public static void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }

        public static void i(String tag, String msg, int level) {
            i(tag, msg);
        }

        public static void w(String tag, String msg) {
            android.util.Log.w(tag, String.valueOf(msg));
        }

        public static void w(String tag, String msg, int level) {
            w(tag, msg);
        }

        public static void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }

        public static void e(String tag, String msg, int level) {
            e(tag, msg);
        }

        public static void e(String tag, Throwable throwable) {
            android.util.Log.e(tag, String.valueOf(throwable), throwable);
        }

        public static void e(String tag, String msg, Throwable throwable) {
            android.util.Log.e(tag, String.valueOf(msg), throwable);
        }
    }
}
