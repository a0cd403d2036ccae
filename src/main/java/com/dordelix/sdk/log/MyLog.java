/*
 * Static Android logging that sends each message to logcat when isLogEnabled is set and, when
 * isLocalFileLog is set, also appends a timestamped line to Log.txt in the app's external files
 * directory. Callers use the nested Log class's v, i, d, w and e methods, each of which runs
 * updateLog first and then logcat. init must supply a Context before file logging is switched on,
 * because updateLog reads it. The e overloads that take an exception or error first flatten it to
 * stack-trace text with exceptionToString.
 */
package com.dordelix.sdk.log;

import android.content.Context;

import com.dordelix.sdk.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MyLog {
    /**
     * Gates only logcat output; the file copy is controlled separately by isLocalFileLog.
     */
    private static boolean isLogEnabled;
    /**
     * Public and set by callers directly; turning it on before init has run makes updateLog
     * dereference a null mContext.
     */
    public static boolean isLocalFileLog;
    /**
     * Supplies the external files directory for Log.txt and is held statically for the life of the
     * process.
     */
    private static Context mContext;


    /**
     * Must run before any file logging, since updateLog reads mContext; it leaves isLocalFileLog
     * unchanged.
     */
    public static void init(Context context, boolean islogenabled) {
        mContext = context;
        isLogEnabled = islogenabled;
    }

    public interface LogType {
        int LIVE = 1;
        int QA = 2;
        int ALL = 3;
        int NONE = 4;
    }

    /**
     * Renders the full stack trace, causes included, into a String through a PrintWriter over a
     * StringWriter; returns an empty string for null or if rendering itself fails.
     */
    public static String exceptionToString(Exception exception) {
        String stackTrace = "";
        try {
            if (exception != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                exception.printStackTrace(pw);
                stackTrace = sw.toString(); // stack trace as a string
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * Used by the Throwable entry points; an argument statically typed as Exception selects the
     * overload above instead.
     */
    public static String exceptionToString(Throwable throwable) {
        String stackTrace = "";
        try {
            if (throwable != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                stackTrace = sw.toString(); // stack trace as a string
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * Java picks this overload as the most specific match when the argument is typed
     * OutOfMemoryError; catching a second OutOfMemoryError here keeps the logger from throwing
     * while memory is short.
     */
    private static String exceptionToString(OutOfMemoryError outOfMemoryError) {
        String stackTrace = "";
        try {
            if (outOfMemoryError != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                outOfMemoryError.printStackTrace(pw);
                stackTrace = sw.toString(); // stack trace as a string
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * Appends one line per call when isLocalFileLog is set; the file is opened and closed each
     * time, so no handle is kept between calls.
     */
    private static void updateLog(String TAG, String message) {
        if (isLocalFileLog) {
            // This sits outside the try, so a null mContext throws NullPointerException to the
            // caller instead of being caught here.
            final File logfile = new File(mContext.getExternalFilesDir(null), "Log.txt");
            OutputStream logStream = null;
            OutputStreamWriter writer = null;
            try {
                if (!logfile.exists()) {
                    logfile.createNewFile();
                    logfile.setReadable(true);
                    logfile.setWritable(true);
                }
                // Append mode keeps earlier lines; Log.txt grows without limit, since nothing here
                // trims or rotates it.
                logStream = new FileOutputStream(logfile, true);
                writer = new OutputStreamWriter(logStream);
                String dt = DateUtils.getDateTime("dd/MM/yyyy HH:mm:ss");
                // Each line is a dd/MM/yyyy HH:mm:ss timestamp, a space, the tag, a space, the
                // message and a newline.
                writer.write(dt + " " + TAG + " " + message + "\n");
                writer.flush();
                writer.close();
                logStream.flush();
                logStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (writer != null) writer.close();
                } catch (Exception ignored) {
                }
                try {
                    if (logStream != null) logStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static class Log {
        public static void v(String TAG, String message) {
            try {
                updateLog(TAG, message);
                // Concatenating with "" turns a null tag or message into the text "null", since
                // android.util.Log does not accept a null message; the file write above runs
                // whether or not logcat output is enabled.
                if (isLogEnabled) android.util.Log.v("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void v(String TAG, String message, int logTYPE) {
            // Unlike the two-argument form this has no try, so a null mContext with file logging
            // on throws out to the caller; the i and d overloads with logTYPE behave the same way.
            updateLog(TAG, message);
            if (isLogEnabled)
                android.util.Log.v(TAG, "" + message);
        }

        public static void i(String TAG, String message) {
            try {
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.i("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void i(String TAG, String message, int logTYPE) {
            updateLog(TAG, message);
            if (isLogEnabled)
                android.util.Log.i(TAG, "" + message);
        }

        public static void d(String TAG, String message) {
            try {
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.d("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void d(String TAG, String message, int logTYPE) {
            updateLog(TAG, message);
            if (isLogEnabled)
                android.util.Log.d(TAG, "" + message);
        }

        public static void w(String TAG, String message) {
            try {
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.w("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void w(String TAG, String message, int logTYPE) {
            try {
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.w(TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, String message) {
            try {
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.e("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, String message, int logTYPE) {
            try {
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.e("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, Exception exception, int logTYPE) {
            try {
                // The stack-trace text takes the place of a message, so the logged entry is the
                // whole trace, starting with the exception's toString line.
                String message = exceptionToString(exception);
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.e("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, Exception exception) {
            try {
                String message = exceptionToString(exception);
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.e("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, Throwable throwable) {
            try {
                String message = exceptionToString(throwable);
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.e("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, OutOfMemoryError outOfMemoryError) {
            try {
                // Resolves to the private OutOfMemoryError overload of exceptionToString.
                String message = exceptionToString(outOfMemoryError);
                updateLog(TAG, message);
                if (isLogEnabled) android.util.Log.e("" + TAG, "" + message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, String message, Exception exception) {
            try {
                String exception_message = exceptionToString(exception);
                // The file line joins message and trace with no separator, while the logcat line
                // below puts a space between them.
                updateLog(TAG, message + exception_message);
                if (isLogEnabled)
                    android.util.Log.e("" + TAG, message + " " + exception_message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, String message, Throwable throwable) {
            try {
                String exception_message = exceptionToString(throwable);
                updateLog(TAG, message + exception_message);
                if (isLogEnabled)
                    android.util.Log.e("" + TAG, message + " " + exception_message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static void e(String TAG, String message, OutOfMemoryError outOfMemoryError) {
            try {
                String exception_message = exceptionToString(outOfMemoryError);
                updateLog(TAG, message + exception_message);
                if (isLogEnabled)
                    android.util.Log.e("" + TAG, message + " " + exception_message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
