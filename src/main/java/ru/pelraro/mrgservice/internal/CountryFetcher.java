/*
 * Fetches the user's country from the MRGService geo endpoint on a background thread and delivers
 * it on the UI thread. The first non-null result is cached in a volatile field. Concurrent
 * requests are serialized on the singleton's monitor, so only one network fetch runs at a time and
 * later callers reuse its result. A failed fetch yields null and is not cached, so the next call
 * tries again.
 */
package ru.pelraro.mrgservice.internal;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.internal.utils.DeviceUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CountryFetcher {

    private static final String TAG = "CountryFetcher";

    private static final CountryFetcher INSTANCE;

    static {
        INSTANCE = new CountryFetcher();
    }

    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);
    private static final int MAX_TRIES = 3;

    // Закэшированное значение страны
    private volatile Country country = null;

    CountryFetcher() { }

    /**
     * Асинхронно получить страну пользователя
     */
    public static void fetchCountry(Consumer<Country> consumer) {
        MRGSLog.function();
        // A null consumer makes the call a no-op.
        if (consumer != null) {
            INSTANCE.fetchCountyInternal(consumer);
        }
    }

    private void fetchCountyInternal(@NonNull final Consumer<Country> listener) {
        // Страна уже известна, рапортуем ее
        if (country != null) {
            // With a cached value no background work runs, but delivery is still posted to the UI
            // thread.
            notifyListener(country, listener);
        } else {
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (CountryFetcher.this) {
                        // Отправляем запрос к серверам MRGService, несколько раз если запросы будут фейлится
                        if (country == null) {
                            country = fetchCountry(RETRY_DELAY, 0);
                        }
                        notifyListener(country, listener);
                    }
                }
            });
        }
    }

    private void notifyListener(@Nullable final Country country, @NonNull final Consumer<Country> listener) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSLog.vp(TAG + " fetchCountry result: " + String.valueOf(country));
                listener.accept(country);
            }
        });
    }

    private @Nullable
    Country parseResponse(@Nullable String response) {
        // An empty or null body, and a body that cannot be converted to a map, both yield null.
        if (TextUtils.isEmpty(response)) {
            MRGSLog.vp(TAG + " Cannot fetch country cause: The response is empty.");
            return null;
        }
        MRGSMap jMap = MRGSJson.mapWithString(response);
        if (jMap == null) {
            MRGSLog.vp(TAG + " Cannot convert response: " + response);
            return null;
        }
        Country result = Country.fromMap(jMap);
        MRGSLog.vp(TAG + " fetching country result: " + result.toString());
        return result;
    }

    /**
     * Попытка получить страну пользователя с сервера MRGService
     * @return null если не удалось получить страну
     */
    private @Nullable
    Country fetchCountry(long retryDelay, int step) {
        // Without a network connection it returns null immediately, with no retries.
        if (DeviceUtils.isNetworkAvailable()) {
            try {
                // The wait grows linearly with step: with the 3 s delay the waits are 0, 3, 6 and
                // 9 seconds.
                Thread.sleep(step * retryDelay);

                MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getGEO());
                client.setConnectionTimeout(5000);
                client.setSocketTimeout(5000);
                client.Execute(MRGSRestClient.RequestMethod.GET);

                if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return parseResponse(client.getResponse());
                } else {
                    // A non-200 status is turned into an exception, so it goes through the same
                    // retry path as network errors.
                    throw new IOException("status code: " + client.getResponseCode() + " reason phrase: " + client.getErrorMessage());
                }
            } catch (Throwable throwable) {
                MRGSLog.error(TAG + " cannot fetch country cause: " + throwable.getMessage(), throwable);
                // Steps run from 0 to MAX_TRIES, so up to four attempts are made. A 200 response
                // whose body cannot be parsed returns null without retrying.
                if (step < MAX_TRIES) {
                    MRGSLog.vp(TAG + " retry fetch country.");
                    return fetchCountry(retryDelay, step + 1);
                }
            }
        }
        return null;
    }
}
