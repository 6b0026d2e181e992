/*
 * Metric record held as a flat key-to-value map, built by a Builder started from a metric code or
 * a numeric metric id, or rebuilt from stored JSON. New builders pre-fill value 1, level 0 and
 * objectId 0, and build stamps eventTime with the current Unix time. newBuilder copies an existing
 * event's map so enrichment can add keys, and toJson and fromJson round-trip the map through
 * storage.
 */
package ru.pelraro.mrgservice.metrics;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGS;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MetricEvent {

    private static final int DEFAULT_VALUE = 1;
    private static final int DEFAULT_LEVEL = 0;
    private static final int DEFAULT_OBJECT_ID = 0;

    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_METRIC_CODE = "metricCode";
    private static final String KEY_METRIC_ID = "metricId";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_OBJECT_ID = "objectId";
    private static final String KEY_VALUE = "value";

    final Map<String, Object> params;

    @NonNull
    static MetricEvent fromJson(@NonNull JSONObject json) throws JSONException {
        return new MetricEvent(json);
    }

    @NonNull
    public static Builder newEvent(@NonNull String metricCode) {
        return new Builder(metricCode);
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // JSONObject.putOpt skips null keys and values, so such entries never reach the JSON.
            json.putOpt(param.getKey(), param.getValue());
        }
        return json;
    }

    private MetricEvent(@NonNull Builder builder) {
        // The event keeps the builder's own map rather than a copy, so later changes made through
        // the same builder also show up in an event already built.
        params = builder.params;
    }

    @NonNull
    public static Builder newEvent(int metricId) {
        return new Builder(metricId);
    }

    private MetricEvent(@NonNull JSONObject json) throws JSONException {
        params = new HashMap<>();
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object value = json.opt(key);
            if (key != null && value != null) {
                params.put(key, value);
            }
        }

    }

    public static class Builder {
        private final Map<String, Object> params = new HashMap<>();

        private Builder() {
            params.put(KEY_VALUE, DEFAULT_VALUE);
            params.put(KEY_LEVEL, DEFAULT_LEVEL);
            params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
        }

        private Builder(@NonNull String metricCode) {
            this();
            params.put(KEY_METRIC_CODE, metricCode);
        }

        private Builder(int metricId) {
            this();
            params.put(KEY_METRIC_ID, metricId);
        }

        /**
         * No defaults are applied here, so an event rebuilt from JSON keeps its own value, level
         * and objectId.
         */
        private Builder(@NonNull MetricEvent event) {
            params.putAll(event.params);
        }

        @NonNull
        public MetricEvent build() {
            // On a builder made by newBuilder this overwrites the stored eventTime, so enrichment
            // re-stamps the event with the time it was enriched.
            params.put(KEY_EVENT_TIME, MRGS.timeUnix());
            return new MetricEvent(this);
        }

        @NonNull
        Builder putOpt(@Nullable String key, @Nullable Object value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }

        @NonNull
        public Builder setLevel(int level) {
            params.put(KEY_LEVEL, level);
            return this;
        }

        @NonNull
        public Builder setObjectId(int objectId) {
            params.put(KEY_OBJECT_ID, objectId);
            return this;
        }

        @NonNull
        public Builder setValue(int value) {
            params.put(KEY_VALUE, value);
            return this;
        }
    }

}
