package ru.pelraro.mrgservice;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A map of JSON-like values: nested objects are MRGSMap, arrays MRGSList.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
        super();
    }

    public MRGSMap(Object key, Object value) {
        super();
        put(key, value);
    }

    /**
     * The value for the key, or the default when there is none.
     */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    /**
     * Follows the keys through nested maps; null when a step is missing or not a map.
     */
    public Object getFromPath(Object... path) {
        Object current = this;
        for (Object key : path) {
            if (!(current instanceof MRGSMap)) {
                return null;
            }
            current = ((MRGSMap) current).get(key);
        }
        return current;
    }

    public String asJsonString() {
        return new JSONObject(this).toString();
    }
}
