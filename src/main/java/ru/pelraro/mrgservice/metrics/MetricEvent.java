package ru.pelraro.mrgservice.metrics;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;
import androidx.annotation.n0;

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

    /**
     * This is the builder's own map, not a copy. Calling the same Builder after build() changes
     * events it has already built.
     */
    final Map<String, Object> params;

    @l0
    static MetricEvent fromJson(@l0 JSONObject json) throws JSONException {
        return new MetricEvent(json);
    }

    @l0
    public static Builder newEvent(@l0 String metricCode) {
        return new Builder(metricCode);
    }

    @l0
    Builder newBuilder() {
        return new Builder(this);
    }

    @l0
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The keys become JSON field names unchanged. putOpt skips null values.
            json.putOpt(param.getKey(), param.getValue());
        }
        return json;
    }

    private MetricEvent(@l0 Builder builder) {
        params = builder.params;
    }

    @l0
    public static Builder newEvent(int metricId) {
        return new Builder(metricId);
    }

    private MetricEvent(@l0 JSONObject json) throws JSONException {
        params = new HashMap<>();
        // Restores every stored key, eventTime included, so events read back from storage keep
        // their original time.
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

        /**
         * Every event starts with value 1, level 0 and objectId 0 unless a setter overrides them.
         */
        private Builder() {
            params.put(KEY_VALUE, DEFAULT_VALUE);
            params.put(KEY_LEVEL, DEFAULT_LEVEL);
            params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
        }

        /**
         * An event created from a code carries metricCode and no metricId. The int constructor
         * does the reverse.
         */
        private Builder(@l0 String metricCode) {
            this();
            params.put(KEY_METRIC_CODE, metricCode);
        }

        private Builder(int metricId) {
            this();
            params.put(KEY_METRIC_ID, metricId);
        }

        /**
         * Skips the defaults and copies all existing params. Any eventTime copied here is replaced
         * when build() runs again.
         */
        private Builder(@l0 MetricEvent event) {
            params.putAll(event.params);
        }

        @l0
        public MetricEvent build() {
            // Overwritten on each build(). Rebuilding an event therefore re-stamps it with the
            // current time.
            params.put(KEY_EVENT_TIME, MRGS.timeUnix());
            return new MetricEvent(this);
        }

        @l0
        Builder putOpt(@n0 String key, @n0 Object value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }

        @l0
        public Builder setLevel(int level) {
            params.put(KEY_LEVEL, level);
            return this;
        }

        @l0
        public Builder setObjectId(int objectId) {
            params.put(KEY_OBJECT_ID, objectId);
            return this;
        }

        @l0
        public Builder setValue(int value) {
            params.put(KEY_VALUE, value);
            return this;
        }
    }

}
