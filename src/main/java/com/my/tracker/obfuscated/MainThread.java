package com.my.tracker.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The main thread's handler, and one background thread for work kept off it.
 */
final class MainThread {
    @NonNull
    static final Handler handler = new Handler(Looper.getMainLooper());

    // One thread, so background tasks run in the order they were handed in.
    @NonNull
    private static final Executor background = Executors.newSingleThreadExecutor();

    /**
     * Runs the task at once on the main thread, else posts it there.
     */
    static void execute(@NonNull final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    static void executeAsync(@NonNull final Runnable task) {
        background.execute(task);
    }
}
