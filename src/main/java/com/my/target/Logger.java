/*
 * Writes the ad library's debug messages to the Android log, all under one tag.
 */
package com.my.target;

import android.util.Log;

import androidx.annotation.NonNull;

public final class Logger {

    private static final String TAG = "MyTarget";

    private Logger() {
    }

    public static void log(@NonNull String message) {
        Log.d(TAG, message);
    }
}
