/*
 * Persists pending metric events as one JSON array string in private SharedPreferences, together
 * with a cached count. addEvent reads the whole array, appends one event and writes both back;
 * readAndClear parses every stored event and empties the store; getCount reads the cached count
 * without parsing. Each method locks on the instance so read-modify-write sequences through one
 * storage object do not interleave.
 */
package ru.pelraro.mrgservice.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGSLog;

final class MetricEventStorage {
    private static final String PREFS_NAME = "mrgs_metric_event_storage";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_COUNT = "count";
    private final Context context;

    MetricEventStorage(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    private JSONArray readEvents() {
        String jsonArrayStr = getPrefs().getString(KEY_EVENTS, "[]");
        JSONArray jsonArray;
        // A missing value parses from the "[]" default, and an unparseable one becomes an empty
        // array, so a corrupted store starts over instead of failing.
        try {
            jsonArray = new JSONArray(jsonArrayStr);
        } catch (JSONException e) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @WorkerThread
    public void addEvent(@NonNull MetricEvent event) {
        synchronized (this) {
            JSONArray jsonArray = readEvents();
            try {
                jsonArray.put(event.toJson());
                // apply writes to disk later but updates the in-memory preferences at once, so the
                // next readEvents under the lock sees the new array; the count is kept equal to
                // the array length for getCount.
                getPrefs().edit()
                        .putString(KEY_EVENTS, jsonArray.toString())
                        .putInt(KEY_COUNT, jsonArray.length())
                        .apply();
            } catch (JSONException e) {
                MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + e);
            }
        }
    }

    @WorkerThread
    public int getCount() {
        synchronized (this) {
            return getPrefs().getInt(KEY_COUNT, 0);
        }
    }

    @WorkerThread
    @NonNull
    public List<MetricEvent> readAndClear() {
        synchronized (this) {
            List<MetricEvent> events = new ArrayList<>();
            JSONArray jsonArray = readEvents();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An entry that is not a JSON object is logged and skipped, and the loop goes
                    // on with the rest.
                    events.add(MetricEvent.fromJson(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    MRGSLog.vp("MRGSMetrics readAndClear failed, cause: " + e);
                }
            }
            // Clearing happens even when some entries failed to parse, so those entries are
            // dropped; putString with null removes the key, and readEvents then falls back to an
            // empty array.
            getPrefs().edit()
                    .putString(KEY_EVENTS, null)
                    .putInt(KEY_COUNT, 0)
                    .apply();
            return events;
        }
    }
}
