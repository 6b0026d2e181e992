package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the UI thread (the main Looper) or on a background executor.
 */
public final class MRGSThreadUtil {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private MRGSThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task at once when called on the UI thread, else posts it there.
     */
    public static void invokeInUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            UI_HANDLER.post(task);
        }
    }

    public static void invokeInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void sleepSilently(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
