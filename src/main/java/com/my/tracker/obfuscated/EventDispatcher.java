/*
 * Gives one shared instance per process, which stores when the app last went to background in a
 * private preferences file, so the value outlasts the run.
 */
package com.my.tracker.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

/**
 * Keeps the tracker's state between runs in the app's preferences.
 */
public final class EventDispatcher {
    static final String PREFERENCES = "com.my.tracker.obfuscated.events";
    static final String LAST_PAUSE_TIME = "lastPauseTime";

    @VisibleForTesting
    static volatile EventDispatcher instance;

    @NonNull
    private final SharedPreferences preferences;

    private EventDispatcher(@NonNull final Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    public static EventDispatcher getInstance(@NonNull final Context context) {
        // Double-checked locking: the unlocked read serves the common case, and the second read
        // inside the lock keeps two threads that both saw null from each building a dispatcher.
        EventDispatcher dispatcher = instance;
        if (dispatcher == null) {
            synchronized (EventDispatcher.class) {
                dispatcher = instance;
                if (dispatcher == null) {
                    // Keeps the application context, not the caller's, so a passed-in activity is
                    // not held.
                    dispatcher = new EventDispatcher(context.getApplicationContext());
                    instance = dispatcher;
                }
            }
        }
        return dispatcher;
    }

    /**
     * @param seconds  when the app last went to background, in seconds since the epoch
     */
    @WorkerThread
    public void setLastPauseTime(final long seconds) {
        // apply() updates memory at once and writes the file in the background, so the caller
        // never waits on disk.
        preferences.edit().putLong(LAST_PAUSE_TIME, seconds).apply();
    }
}
