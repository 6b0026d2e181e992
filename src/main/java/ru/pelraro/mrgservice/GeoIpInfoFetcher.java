/*
 * Fetches the device's geo-IP info from the GEO host once and caches it for the process, shared
 * through a single instance. Callers queue callbacks under a lock on the callback list; the first
 * one starts a background fetch, and later ones join the queue while isRunning is set. When the
 * fetch ends, the result is stored, and the queue is swapped out and the flag cleared in one
 * locked step. Every queued callback then runs on the UI thread. A failed fetch leaves the cache
 * null, so the next request tries again.
 */
package ru.pelraro.mrgservice;

import android.util.Pair;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.internal.utils.DeviceUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GeoIpInfoFetcher {

    private static final String TAG = GeoIpInfoFetcher.class.getSimpleName();

    private static final GeoIpInfoFetcher DEFAULT = new GeoIpInfoFetcher();

    private static final int ERROR_NO_INTERNET_CONNECTION = -109;
    private static final int ERROR_UNKNOWN = -111;

    /**
     * Counts retries after the first attempt, so up to four requests are made in all.
     */
    private static final int MAX_TRIES = 3;
    /**
     * Multiplied by the retry number: waits of 0, 3, 6 and 9 seconds before attempts one to four.
     */
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    /**
     * Set only from the background fetch; volatile so the unlocked fast path in fetchGeoIpInfo
     * sees it.
     */
    private volatile MRGSGeoIpInfo geoIpInfo = null;
    private final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks = new ArrayList<>();
    private volatile boolean isRunning = false;

    private GeoIpInfoFetcher() {
    }

    @NonNull
    public static GeoIpInfoFetcher getDefault() {
        return DEFAULT;
    }

    private void fetchGeoIpInfoInBackground() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                final Pair<MRGSGeoIpInfo, MRGSError> result = fetchGeoIpInfo(RETRY_DELAY, 0);
                geoIpInfo = result.first;
                final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacksCopy;

                // geoIpInfo is written before this lock, and adding uses the same lock. So a
                // callback arriving after the swap either sees the cached info or starts a new
                // fetch, instead of being left in a cleared queue.
                synchronized (callbacks) {
                    callbacksCopy = new ArrayList<>(callbacks);
                    callbacks.clear();
                    isRunning = false;
                }

                // Each queued callback receives a copy of the cached info, or null together with
                // the error.
                notifyCallbacks(
                        geoIpInfo != null ? geoIpInfo.copy() : null,
                        result.second,
                        callbacksCopy
                );
            }
        });
    }

    private void notifyCallbacks(
            @Nullable final MRGSGeoIpInfo geoIpInfo,
            @Nullable final MRGSError error,
            @NonNull final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks
    ) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                for (BiConsumer<MRGSGeoIpInfo, MRGSError> biConsumer : callbacks) {
                    biConsumer.accept(geoIpInfo, error);
                }
            }
        });
    }

    public void fetchGeoIpInfo(@NonNull final BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();

        // Cached info is delivered straight away, posted to the UI thread like the queued path.
        if (geoIpInfo != null) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.accept(geoIpInfo, null);
                }
            });
            return;
        }

        synchronized (callbacks) {
            callbacks.add(callback);

            if (!isRunning) {
                isRunning = true;
                fetchGeoIpInfoInBackground();
            }
        }
    }

    @NonNull
    private Pair<MRGSGeoIpInfo, MRGSError> fetchGeoIpInfo(long retryDelay, int numberOfRetries) {
        // Checked on every attempt; without a network the result is returned at once and no retry
        // follows.
        if (!DeviceUtils.isNetworkAvailable()) {
            MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: network connection unavailable.");
            return new Pair<>(
                    null,
                    new MRGSError(ERROR_NO_INTERNET_CONNECTION, "No internet connection.")
            );
        }

        try {
            Thread.sleep(numberOfRetries * retryDelay);
            final MRGSRestClient restClient = new MRGSRestClient(MRGService.getMRGSHost().getGEO());
            restClient.setConnectionTimeout(5000);
            restClient.setSocketTimeout(5000);
            restClient.Execute(MRGSRestClient.RequestMethod.GET);

            // A non-200 status is thrown so it goes through the same retry path as network
            // exceptions.
            if (restClient.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status code: " + restClient.getResponseCode() +
                        " reason phrase: " + restClient.getErrorMessage());
            }

            final String countryJson = restClient.getResponse();
            // An empty body returns an error without retrying.
            if (MRGSStringUtils.isEmpty(countryJson)) {
                MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: The response is empty.");
                return new Pair<>(
                        null,
                        new MRGSError(ERROR_UNKNOWN, "Response is empty.")
                );
            }

            MRGSLog.d(TAG + " fetching GeoIpInfo result: " + countryJson);
            return new Pair<>(new MRGSGeoIpInfo(countryJson), null);
        } catch (Throwable e) {
            MRGSLog.error(TAG + " Couldn't fetch GeoIpInfo cause: " + e.getMessage(), e);

            // Any Throwable, including an interrupted sleep, is retried until numberOfRetries
            // reaches 3, after which its message becomes the error.
            if (numberOfRetries < MAX_TRIES) {
                MRGSLog.d(TAG + " retry fetch GeoIpInfo.");
                return fetchGeoIpInfo(retryDelay, ++numberOfRetries);
            }

            return new Pair<>(
                    null,
                    new MRGSError(ERROR_UNKNOWN, e.getMessage())
            );
        }
    }
}
