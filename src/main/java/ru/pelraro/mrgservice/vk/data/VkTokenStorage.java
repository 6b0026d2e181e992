/*
 * Stores the VK access token through the SDK's key-value storage, which VKAccessToken writes to on
 * save and reads from on load. reset clears the private SharedPreferences file with the same name.
 * The test-only constructor lets a prepared storage be injected.
 */
package ru.pelraro.mrgservice.vk.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.vk.api.sdk.VKPreferencesKeyValueStorage;
import com.vk.api.sdk.auth.VKAccessToken;

/**
 * Storage save access token data in shared preferences
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VkTokenStorage implements Storage<VKAccessToken> {

    private static final String PREF_NAME = "com.my.mcsocial.vk.token";

    private final Context context;
    private final VKPreferencesKeyValueStorage vkStorage;

    public VkTokenStorage(@NonNull final Context context) {
        this.context = context;
        // The same PREF_NAME is handed to the SDK storage here and used by getPrefs for reset.
        this.vkStorage = new VKPreferencesKeyValueStorage(context, PREF_NAME);
    }

    @VisibleForTesting
    VkTokenStorage(@NonNull final Context context,
                   @NonNull final VKPreferencesKeyValueStorage vkStorage) {
        this.context = context;
        this.vkStorage = vkStorage;
    }

    @NonNull
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void reset() {
        final SharedPreferences.Editor editor = getPrefs().edit();
        if (editor == null)
            return;
        // Clearing removes every key in this preferences file, not only the token fields.
        editor.clear().apply();
    }

    @Nullable
    @Override
    public VKAccessToken load() {
        try {
            // Any exception from restore is swallowed and returned as null, so callers treat an
            // unreadable token like no token.
            return VKAccessToken.Companion.restore(vkStorage);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void save(@NonNull VKAccessToken token) {
        token.save(vkStorage);
    }
}
