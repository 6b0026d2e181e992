/*
 * Turns config, tracker-event and metric-event calls into HttpRequest objects whose URLs come from
 * the MRGSHost for one appId, then passes them to TransferManager. Event and metric lists become
 * one JSON array per call; entries whose toJson throws are logged and left out, and nothing is
 * sent when no entry remains. Config goes through addRequestToBuffer, while events and metrics go
 * through addRequestFirst and are marked persistent.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGServiceApiImpl implements MRGServiceApi {
    final MRGSHost host;
    final String appId;

    public MRGServiceApiImpl(@NonNull String appId, @NonNull MRGSHost host) {
        this.appId = appId;
        this.host = host;
    }

    @Override
    public void config() {
        // Built as a POST with no body.
        HttpRequest getConfig = new HttpRequest
                .Builder()
                .url(host.getConfig(appId))
                .post()
                .build();
        TransferManager.addRequestToBuffer(getConfig);
    }

    @Override
    public void events(@NonNull String endpoint, @NonNull List<MRGSTrackerEvent> events) {
        JSONArray jsonArray = new JSONArray();
        for (MRGSTrackerEvent e: events) {
            try {
                // A failing event is skipped rather than aborting the batch: with three events
                // where one throws, the array sent holds two.
                jsonArray.put(e.toJson());
            } catch (JSONException ex) {
                MRGSLog.error("MRGServiceApi#cusomLogs, exception: " + ex);
            }
        }

        // An empty input list and a list where every toJson fails both reach the else branch, so
        // nothing is queued.
        if(jsonArray.length() > 0 ) {
            HttpRequest request = new HttpRequest
                    .Builder()
                    .url(host.makeEndpoint(appId, endpoint))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_FORM, jsonArray.toString()))
                    .persistent(true)
                    .build();
            TransferManager.addRequestFirst(request);
        } else {
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
        }
    }

    @Override
    public void metrics(@NonNull List<MetricEvent> events) {
        JSONArray jsonArray = new JSONArray();
        for (MetricEvent e: events) {
            try {
                jsonArray.put(e.toJson());
            } catch (JSONException ex) {
                MRGSLog.error("MRGServiceApi#metrics, exception: " + ex);
            }
        }

        if(jsonArray.length() > 0 ) {
            // Unlike events, metrics also sets the request's media type explicitly, in addition to
            // the body's type.
            HttpRequest request = new HttpRequest
                    .Builder()
                    .url(host.getMetrics(appId))
                    .mediaType(MediaType.APPLICATION_JSON)
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonArray.toString()))
                    .persistent(true)
                    .build();
            TransferManager.addRequestFirst(request);
        } else {
            MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
        }
    }
}
