/*
 * Sends a message to MyBugfender's info log, tagged TimedLog and prefixed with epoch milliseconds,
 * ignoring any logging error.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import com.bugfender.sdk.MyBugfender;

public class CTimedLog {
    public static void log(String timedMsg)
    {
        try
        {
            MyBugfender.Log.i("TimedLog", System.currentTimeMillis()+" "+timedMsg);
        }
        catch (Throwable error)
        {
        }
    }
}
