/*
 * Process-wide entry point that queues metric events, stores them and sends them in batches.
 * addEvent hands work to a single background thread, which enriches the event, persists it and
 * then checks whether to flush. flushIfNeed sends once at least 5 events are stored or 5 minutes
 * have passed since the last send; flush does nothing until MRGService is initialized, and
 * otherwise empties storage and passes the events to the service API.
 */
package ru.pelraro.mrgservice.metrics;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MetricsCenter {

    private static final int MAX_SIZE_TO_SENDING = 5;
    /**
     * 300 seconds, added to lastSentTime in the same units that MRGS.timeUnix returns.
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(5);
    private volatile static MetricsCenter instance;

    @NonNull
    public static MetricsCenter getInstance() {
        MetricsCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (MetricsCenter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MetricsCenter(MRGService.getAppContext());
                }
            }
        }

        return localInstance;
    }

    /**
     * Starts at 0, so the first flushIfNeed call is already past the time limit and tries to send
     * whatever is stored.
     */
    private volatile long lastSentTime = 0L;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final MetricEventStorage storage;

    MetricsCenter(@NonNull Context context) {
        storage = new MetricEventStorage(context);
    }

    public void addEvent(@NonNull final MetricEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MetricEventEnrichment.enrich(event, new Consumer<MetricEvent>() {
                    @Override
                    public void accept(MetricEvent data) {
                        storage.addEvent(data);
                        flushIfNeed();
                    }
                });
            }
        });
    }

    public void flush() {
        if (MRGService.isInitialized()) {
            // The time is recorded before storage is read, and it stays unchanged while MRGService
            // is not initialized, so the time check keeps passing until initialization.
            lastSentTime = MRGS.timeUnix();
            List<MetricEvent> events = storage.readAndClear();
            if (events.size() > 0) {
                TransferManager.serviceApi().metrics(events);
            }
        }
    }

    public synchronized void flushIfNeed() {
        if (storage.getCount() >= MAX_SIZE_TO_SENDING || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {
            flush();
        }
    }
}
