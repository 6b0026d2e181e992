package com.my.target;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the last app set id and scope in the app's preferences.
 */
public final class AppSetIdStore {

    private static final String PREFS_NAME = "mytarget_appset";
    private static final String KEY_ID = "asid";
    private static final String KEY_SCOPE = "asis";

    private final SharedPreferences preferences;

    private AppSetIdStore(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The system shares one preferences object per file, so every store of a context sees the
     * same values.
     */
    @NonNull
    public static AppSetIdStore getInstance(@NonNull Context context) {
        return new AppSetIdStore(context.getApplicationContext());
    }

    @Nullable
    public String getAppSetId() {
        return preferences.getString(KEY_ID, null);
    }

    public void setAppSetId(@Nullable String id) {
        preferences.edit().putString(KEY_ID, id).apply();
    }

    /**
     * @return the stored scope, or -1 when none is stored
     */
    public int getAppSetScope() {
        return preferences.getInt(KEY_SCOPE, -1);
    }

    public void setAppSetScope(int scope) {
        preferences.edit().putInt(KEY_SCOPE, scope).apply();
    }
}
