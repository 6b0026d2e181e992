/*
 * Sends the tracker's debug messages to the Android log under its own tag.
 */
package com.my.tracker.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * The tracker's debug log.
 */
final class Logger {
    static void log(@NonNull final String message) {
        Log.d("Tracker", message);
    }
}
