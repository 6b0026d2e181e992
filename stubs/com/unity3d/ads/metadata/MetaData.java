// Stand-in for Unity Ads' MetaData (not served here): the values set go to the SDK's store on commit,
// where they stay for the process.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> COMMITTED = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (COMMITTED) {
            COMMITTED.putAll(values);
        }
    }

    /** The value last committed under the key. */
    public static Object getCommitted(String key) {
        synchronized (COMMITTED) {
            return COMMITTED.get(key);
        }
    }
}
