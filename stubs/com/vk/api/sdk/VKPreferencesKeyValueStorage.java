// Stand-in for the VK SDK's VKPreferencesKeyValueStorage (com.vk.api.sdk), which is not served:
// keys and values in a SharedPreferences file.
package com.vk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VKPreferencesKeyValueStorage {
    private final SharedPreferences prefs;

    public VKPreferencesKeyValueStorage(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }
}
