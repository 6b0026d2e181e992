/*
 * Abstract base that collects event parameters into a shared map from string, int and float values
 * or a whole map. Every overload goes through putParamInternal, which drops entries whose key or
 * value is null, so null map entries are skipped.
 */
package ru.pelraro.mrgservice.metrics;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

abstract class Event {
    protected final Map<String, Object> params = new HashMap<>();

    private void putParamInternal(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    protected void putParam(@NonNull String key, @NonNull String value) {
        putParamInternal(key, value);
    }

    protected void putParam(@NonNull String key, int value) {
        putParamInternal(key, value);
    }

    protected void putParam(@NonNull String key, float value) {
        putParamInternal(key, value);
    }

    protected void putParam(@NonNull Map<String, Object> map) {
        for (Map.Entry<String, Object> param : map.entrySet()) {
            putParamInternal(param.getKey(), param.getValue());
        }
    }
}
