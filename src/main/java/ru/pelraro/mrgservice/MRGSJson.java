/*
 * Converts between JSON text and MRGSMap / MRGSList by walking org.json objects recursively
 * through toMap, toList and toValue. Null input and parse errors both give null, and errors are
 * logged at debug level, so callers must handle a null result.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns JSON text into MRGSMap / MRGSList and back. Whole numbers that fit an int come back as
 * Integer, larger ones as Long.
 */
public final class MRGSJson {
    private MRGSJson() {
    }

    @Nullable
    public static MRGSMap mapWithString(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.d("MRGSJson can not parse object: " + e.getMessage());
            return null;
        }
    }

    @Nullable
    public static MRGSList listWithString(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            MRGSLog.d("MRGSJson can not parse array: " + e.getMessage());
            return null;
        }
    }

    public static String stringWithList(MRGSList list) {
        return new JSONArray(list).toString();
    }

    /**
     * The string for the key, or "" when it is missing or null.
     */
    public static String optString(JSONObject json, String key) {
        // Without the isNull check, a key holding JSON null would give the text "null" from
        // optString.
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    private static MRGSMap toMap(JSONObject json) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = toValue(json.get(key));
            // Null values are left out of maps, so the key is absent rather than mapped to null.
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static MRGSList toList(JSONArray array) throws JSONException {
        MRGSList list = new MRGSList(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Lists keep null entries, so the positions of the other values do not shift.
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        // A Long that survives narrowing becomes an Integer: 7 gives Integer 7, while 3000000000
        // changes under intValue and stays a Long.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        return value;
    }
}
