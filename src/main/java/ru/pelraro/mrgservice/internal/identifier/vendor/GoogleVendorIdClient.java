/*
 * Obtains the Google app set ID as a vendor identifier behind the IdClient interface, turning the
 * library's asynchronous Task into a blocking call with a deadline. getClient lazily creates one
 * process-wide instance, and each instance owns a single worker thread that runs a TaskRunner
 * polling the task. getInfo performs the fetch once, under the instance lock, and caches a
 * GoogleInfo whose ad-tracking flag is always false; getId and hasId only read that cache. A
 * timeout or task failure leaves the cache empty, so a later getInfo call starts a fresh fetch.
 */
package ru.pelraro.mrgservice.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.IdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleVendorIdClient implements IdClient {

    private static volatile IdClient instance = null;

    @NonNull
    public static IdClient getClient() {
        // Double-checked locking: a single volatile read on the fast path, and a recheck under the
        // class lock so only one instance is ever built.
        IdClient local = instance;
        if (local == null) {
            synchronized (GoogleVendorIdClient.class) {
                if ((local = instance) == null) {
                    instance = local = new GoogleVendorIdClient();
                }
            }
        }
        return local;
    }

    /**
     * One worker thread per instance; because getInfo fetches under the instance lock, at most one
     * polling job from that path is queued or running at a time.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private volatile Info info = null;

    @VisibleForTesting
    GoogleVendorIdClient() { }

    /**
     * Starts the app set lookup, moves the waiting onto the worker thread and blocks the caller
     * for at most 15 seconds for the resulting ID.
     */
    @VisibleForTesting
    String fetchAppSetIdBlocking(@NonNull Context context) throws Exception, NoClassDefFoundError {
        // The Task is created on the caller's thread; only polling it for completion happens on
        // the worker.
        Task<AppSetIdInfo> task = AppSet.getClient(context).getAppSetIdInfo();
        TaskRunner runner = new TaskRunner(task);
        // Wrapping the runner in a FutureTask gives the caller a handle it can both wait on with a
        // deadline and cancel, so the Future returned by submit is not needed.
        FutureTask<AppSetIdInfo> futureTask = new FutureTask<>(runner);
        executorService.submit(futureTask);
        // After 15 seconds get throws TimeoutException and the polling is cancelled, which frees the
        // worker. A failure from the task arrives wrapped in ExecutionException.
        try {
            return futureTask.get(15, TimeUnit.SECONDS).getId();
        } catch (TimeoutException e) {
            futureTask.cancel(true);
            throw e;
        }
    }

    /**
     * Never starts a fetch; null until getInfo has cached a result.
     */
    @Override
    @Nullable
    public String getId() {
        return (info != null ? info.getId() : null);
    }

    /**
     * The fetch blocks for up to 15 seconds; TimeoutException, ExecutionException and library
     * errors pass through with nothing cached.
     */
    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        Info local = info;
        if (local == null) {
            synchronized (this) {
                if ((local = info) == null) {
                    // Because the fetch holds the lock, other first callers may wait up to the
                    // full 15 seconds, then either see the cached value or, after a failure, start
                    // their own fetch.
                    local = new GoogleInfo(fetchAppSetIdBlocking(context));
                    info = local;
                }
            }
        }
        return local;
    }

    /**
     * True only once getInfo has cached a non-null ID.
     */
    @Override
    public boolean hasId() {
        return ((info != null) && (info.getId() != null));
    }

    // Polls the task until it completes, then returns its result or rethrows its failure.
    private static class TaskRunner implements Callable<AppSetIdInfo> {

        final Task<AppSetIdInfo> task;

        private TaskRunner(@NonNull Task<AppSetIdInfo> task) {
            this.task = task;
        }

        @Override
        public AppSetIdInfo call() throws Exception {
            // Checks every 500 ms, so completion is noticed up to half a second late; an interrupt
            // from cancel(true) ends the sleep with InterruptedException.
            while (!task.isComplete()) {
                Thread.sleep(500L);
            }
            if (task.isSuccessful()) {
                return task.getResult();
            }
            // A task that completed without success and without an exception, for example a
            // cancelled one, ends in IllegalStateException rather than yielding a null result.
            Exception exception = task.getException();
            if (exception != null) {
                throw exception;
            }
            throw new IllegalStateException();
        }
    }

    private static final class GoogleInfo implements Info {

        private final String vendorId;
        /**
         * Always false; nothing read from the app set result sets it.
         */
        private final boolean isLimitAdTrackingEnabled = false;

        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @NonNull
        @Override
        public String toString() {
            return "GoogleVendor.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        /**
         * Receives only the ID string, already unwrapped from AppSetIdInfo by
         * fetchAppSetIdBlocking.
         */
        private GoogleInfo(@NonNull String vendorId) {
            this.vendorId = vendorId;
        }
    }
}
