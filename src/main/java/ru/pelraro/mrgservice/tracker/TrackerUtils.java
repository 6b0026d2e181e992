/*
 * Static helpers for tracker events: normalising an endpoint path, measuring an event's serialized
 * size, reading typed values from a parameter map, merging optional parameters from JSON text or
 * another map, and cutting an event list into chunks under a byte limit. Both optParams overloads
 * pass every entry through optParam, which drops null keys and values. separateEventsByBytes calls
 * getEventSize for each event.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class TrackerUtils {

    /**
     * Adds a leading and a trailing slash only where missing, so "events" becomes "/events/" and
     * "/events/" stays as is. Input that MRGSStringUtils.isEmpty accepts, such as null, is
     * returned unchanged.
     */
    @Nullable
    public static String fixEndpoint(@Nullable final String endpoint) {
        if (MRGSStringUtils.isEmpty(endpoint)) {
            return endpoint;
        }
        final String start = !endpoint.startsWith("/") ? '/' + endpoint : endpoint;
        return !endpoint.endsWith("/") ? start + '/' : start;
    }

    /**
     * Counts the UTF-8 bytes of the event's JSON text rather than its characters, so a non-ASCII
     * character adds more than one. A JSONException from toJson reaches the caller.
     */
    public static int getEventSize(@NonNull final MRGSTrackerEvent event) throws JSONException {
        final Charset utf8 = Charset.forName("utf-8");
        final byte[] eventBody = event.toJson().toString().getBytes(utf8);
        return eventBody.length;
    }

    /**
     * This getter and the two below return null both for a missing key and for a value of another
     * type. For example, a Double stored under the key does not pass the Float cast.
     */
    @Nullable
    public static String getString(@NonNull final Map<String, Object> params, @NonNull final String key) {
        try {
            return (String) params.get(key);
        } catch (ClassCastException ignored) {}

        return null;
    }

    @Nullable
    public static Float getFloat(@NonNull Map<String, Object> params, @NonNull String key) {
        try {
            return (Float) params.get(key);
        } catch (ClassCastException ignored) {}

        return null;
    }

    @Nullable
    public static Integer getInt(@NonNull final Map<String, Object> params, @NonNull final String key) {
        try {
            return (Integer) params.get(key);
        } catch (ClassCastException ignored) {}

        return null;
    }

    /**
     * Null keys and values are skipped, so an existing entry is never overwritten with null. A
     * duplicate key replaces the earlier value.
     */
    public static void optParam(@NonNull final Map<String, Object> params, String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        params.put(key, value);
    }

    public static void optParams(@NonNull final Map<String, Object> params, @Nullable String json) {
        if (MRGSStringUtils.isEmpty(json)) {
            return;
        }

        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject(json);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker optParams, failed: " + e);
        }

        if (jsonParams == null) {
            return;
        }
        final Iterator<String> iterator = jsonParams.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            try {
                // A JSON null arrives as JSONObject.NULL, which is not Java null, so it is stored
                // like any other value.
                optParam(params, key, jsonParams.get(key));
            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + e);
            }
        }
    }

    public static void optParams(@NonNull final Map<String, Object> baseParams, final Map<String, Object> optParams) {
        if (optParams == null || optParams.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Object> entry : optParams.entrySet()) {
            optParam(baseParams, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Greedy split that keeps event order. A chunk's running cost is its events' byte sizes plus
     * one for each event already in it. Example with bytes 100 and sizes 40, 40, 30: 0+0+40 fits
     * and 1+40+40=81 fits, but 2+80+30=112 does not, giving [40, 40] and [30]. An empty input
     * still yields one empty chunk.
     */
    @NonNull
    public static List<List<MRGSTrackerEvent>> separateEventsByBytes(@NonNull final List<MRGSTrackerEvent> events, final int bytes) {
        final List<List<MRGSTrackerEvent>> separatedEvents = new ArrayList<>();
        List<MRGSTrackerEvent> separatedEvent = new ArrayList<>();
        separatedEvents.add(separatedEvent);

        int eventSize;
        int totalSize = 0;
        for (MRGSTrackerEvent trackerEvent : events) {
            try {
                eventSize = TrackerUtils.getEventSize(trackerEvent);
                final int separatedSize = separatedEvent.size();
                if (separatedSize + totalSize + eventSize > bytes) {
                    separatedEvent = new ArrayList<>();
                    separatedEvents.add(separatedEvent);
                    // The new chunk's total restarts at this event's size, so an event larger than
                    // bytes still gets a chunk to itself.
                    totalSize = eventSize;
                    separatedEvent.add(trackerEvent);
                } else {
                    separatedEvent.add(trackerEvent);
                    totalSize += eventSize;
                }
            } catch (Throwable th) {
                // An event whose size cannot be computed is logged and left out of every chunk.
                MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + th);
            }
        }

        return separatedEvents;
    }
}
