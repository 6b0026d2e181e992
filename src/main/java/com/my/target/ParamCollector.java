package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects named string params for ad requests; a later value of a name replaces the earlier one.
 */
public abstract class ParamCollector {

    final Map<String, String> params = new HashMap<>();

    public abstract void collectData(@NonNull Context context);

    protected void addParam(@NonNull String name, @Nullable String value) {
        synchronized (params) {
            params.put(name, value);
        }
    }
}
