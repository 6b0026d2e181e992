package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The library's log, written to logcat under one tag.
 */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    /**
     * Verbose message that may hold private data.
     */
    public static void vp(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * Logs the name of the calling method.
     */
    public static void function() {
        function(false);
    }

    /**
     * Logs the name of the calling method; a public one is logged at debug level.
     */
    public static void function(boolean isPublic) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int index = trace.length > 1 && "function".equals(trace[1].getMethodName()) ? 2 : 1;
        if (trace.length <= index) {
            return;
        }
        StackTraceElement caller = trace[index];
        String message = caller.getClassName() + "." + caller.getMethodName();
        if (isPublic) {
            d(message);
        } else {
            v(message);
        }
    }
}
