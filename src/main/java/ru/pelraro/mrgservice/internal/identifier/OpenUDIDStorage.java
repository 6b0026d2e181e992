/*
 * Persists the device identifier in a dedicated SharedPreferences file. getOpenUDID reads the
 * current key and, if it is absent, falls back to a legacy key. Any value found there is copied to
 * the current key so later reads find it directly.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGService;

final class OpenUDIDStorage {
    private static final String PREF_NAME = "open_udid_cache";
    private static final String KEY_OPEN_UDID = "openUdid";

    // @WARNING: don't change it
    private static final String KEY_PRIMARY_GOOGLE_ACCOUNT = "";

    @NonNull
    private SharedPreferences getPrefs() {
        return MRGService.getSharedPreferences(PREF_NAME);
    }

    @Nullable
    private String migrateOpenUDID(@NonNull SharedPreferences prefs) {
        String openUDID = prefs.getString(KEY_PRIMARY_GOOGLE_ACCOUNT, null);
        if (openUDID != null) {
            setOpenUDID(openUDID);
        }
        return openUDID;
    }

    @Nullable
    public String getOpenUDID() {
        SharedPreferences prefs = getPrefs();
        String value = prefs.getString(KEY_OPEN_UDID, null);
        if (value == null) {
            return migrateOpenUDID(prefs);
        } else {
            return value;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a following
     * getOpenUDID sees the value; a null value removes the key.
     */
    public void setOpenUDID(String value) {
        getPrefs().edit().putString(KEY_OPEN_UDID, value).apply();
    }
}
