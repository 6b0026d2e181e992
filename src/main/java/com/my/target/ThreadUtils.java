package com.my.target;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    /**
     * Runs background work one task at a time, in the order it was handed in.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
