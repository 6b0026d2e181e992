package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MRGServiceApi;
import ru.pelraro.mrgservice.internal.api.MRGServiceApiImpl;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RequestStorage;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.internal.auth.AuthCenterImpl;
import ru.pelraro.mrgservice.internal.auth.AuthHeaderProvider;
import ru.pelraro.mrgservice.metrics.MetricsCenter;
import ru.pelraro.mrgservice.tracker.Tracker;
import ru.pelraro.mrgservice.utils.TransferUtils;

/**
 * The queue of the service's requests to its server. Requests are sent in order on one worker
 * thread; the server's reply goes to the delegates registered for the request's action. A failed
 * request is kept and sent again with the next requests, unless it asks not to be; persistent
 * ones are also stored, so they are sent after a restart.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferManager {
    /**
     * How often the queues that wait for more events are checked, and failed requests sent again.
     */
    private static final long PERIOD_SECONDS = 60;

    private static volatile TransferManager instance;

    private final MRGServiceApi serviceApi;
    private final RestClient client;
    private final RequestStorage storage = new RequestStorage();
    private final LinkedList<Entry> queue = new LinkedList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private static final class Entry {
        final HttpRequest request;
        /**
         * What the delegates get: "GET" (with the action), "POST" and, for the queue's own form,
         * "SENDING_PARAMS".
         */
        final MRGSMap params;
        final boolean resend;

        Entry(HttpRequest request, MRGSMap params, boolean resend) {
            this.request = request;
            this.params = params;
            this.resend = resend;
        }

        String action() {
            Object action = params.getFromPath("GET", "action");
            return action != null ? action.toString() : "";
        }
    }

    private TransferManager(String appId, String appSecret, MRGSHost host) {
        serviceApi = new MRGServiceApiImpl(appId, host);
        client = new RestClient.Builder()
                .addInterceptor(new AuthHeaderProvider(new AuthCenterImpl(appId, appSecret, host)))
                .build();
    }

    /**
     * Starts the queue: requests stored before are sent again, and the waiting queues are
     * checked periodically.
     */
    static void start(String appId, String appSecret, MRGSHost host) {
        final TransferManager manager = new TransferManager(appId, appSecret, host);
        instance = manager;
        for (HttpRequest request : manager.storage.read()) {
            manager.queue.add(manager.entry(request));
        }
        manager.worker.execute(new Runnable() {
            @Override
            public void run() {
                manager.sendQueued();
            }
        });
        manager.worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Tracker.getInstance().flushIfNeed();
                MetricsCenter.getInstance().flushIfNeed();
                manager.sendQueued();
            }
        }, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    @NonNull
    public static MRGServiceApi serviceApi() {
        return instance.serviceApi;
    }

    /**
     * The client for calls to the service's server, with its authorisation.
     */
    @NonNull
    public static RestClient getClient() {
        return instance.client;
    }

    public static void addRequestFirst(@NonNull HttpRequest request) {
        instance.add(instance.entry(request), true);
    }

    public static void addRequestToBuffer(@NonNull HttpRequest request) {
        instance.add(instance.entry(request), false);
    }

    /**
     * Sends the request at once, outside the queue, and does not send it again.
     */
    public static void sendNow(@NonNull HttpRequest request) {
        final TransferManager manager = instance;
        final Entry entry = new Entry(request, manager.entry(request).params, false);
        manager.worker.execute(new Runnable() {
            @Override
            public void run() {
                manager.send(entry);
            }
        });
    }

    /**
     * Queues a request in the queue's own form: a map of "GET" (with the action), "POST" and
     * "SENDING_PARAMS" (SEND_NOW: before the others; DONT_RESEND: not again after a failure).
     */
    static void addToSendingBuffer(@NonNull MRGSMap request) {
        TransferManager manager = instance;
        MRGSMap get = (MRGSMap) request.get("GET", new MRGSMap());
        MRGSMap post = (MRGSMap) request.get("POST", new MRGSMap());
        MRGSMap sendingParams = (MRGSMap) request.get("SENDING_PARAMS", new MRGSMap());

        MRGSMap query = new MRGSMap();
        query.putAll(get);
        String action = String.valueOf(query.remove("action"));
        String url = MRGService.getMRGSHost().makeEndpoint(MRGSApplication.instance().getAppId(),
                "/" + action.replace('_', '/') + "/");
        if (!query.isEmpty()) {
            url += "?" + MRGS.formatForHTTP(query, null);
        }
        HttpRequest http = new HttpRequest.Builder()
                .url(url)
                .mediaType(MediaType.APPLICATION_JSON)
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, new JSONObject(post).toString()))
                .build();
        boolean resend = !Boolean.TRUE.equals(sendingParams.get("DONT_RESEND"));
        manager.add(new Entry(http, request, resend), Boolean.TRUE.equals(sendingParams.get("SEND_NOW")));
    }

    private Entry entry(HttpRequest request) {
        return new Entry(request, (MRGSMap) TransferUtils.toMRGSMap(request).get("params"), true);
    }

    private void add(Entry entry, boolean first) {
        synchronized (queue) {
            if (first) {
                queue.addFirst(entry);
            } else {
                queue.addLast(entry);
            }
            if (entry.request.persistent()) {
                storePersistent();
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                sendQueued();
            }
        });
    }

    /**
     * Sends each queued request once; those that fail and may be sent again stay queued.
     */
    private void sendQueued() {
        List<Entry> entries;
        synchronized (queue) {
            entries = new ArrayList<>(queue);
        }
        for (Entry entry : entries) {
            boolean sent = send(entry);
            if (sent || !entry.resend) {
                synchronized (queue) {
                    queue.remove(entry);
                    if (entry.request.persistent()) {
                        storePersistent();
                    }
                }
            }
        }
    }

    private void storePersistent() {
        List<HttpRequest> persistent = new ArrayList<>();
        for (Entry entry : queue) {
            if (entry.request.persistent()) {
                persistent.add(entry.request);
            }
        }
        try {
            storage.write(persistent);
        } catch (IOException e) {
            MRGSLog.error("TransferManager can not store the requests", e);
        }
    }

    /**
     * Sends the request and hands the reply to the delegates of its action.
     *
     * @return true when the server took it
     */
    private boolean send(Entry entry) {
        HttpResponse response = null;
        String error;
        try {
            response = client.newCall(entry.request).execute();
            error = response.isSuccessful() ? null : "HTTP " + response.code() + " " + response.message();
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        MRGSLog.vp("TransferManager " + entry.request.url() + (error == null ? " sent" : " failed: " + error));
        notifyDelegates(entry, response != null ? response.body() : null, error);
        return error == null;
    }

    private void notifyDelegates(final Entry entry, @Nullable final String body, @Nullable final String error) {
        MRGService service = MRGService.instance();
        if (service == null) {
            return;
        }
        final List<MRGSTransferManager.MRGSTransferManagerDelegate> delegates = service.getTransferManagerDelegates(entry.action());
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                for (MRGSTransferManager.MRGSTransferManagerDelegate delegate : delegates) {
                    if (error == null) {
                        delegate.uploadFinished(body, entry.params);
                    } else {
                        delegate.uploadFailed(MRGSJson.mapWithString(body), error, entry.params);
                    }
                }
            }
        });
    }
}
