/*
 * Keeps the granted VK scope names in a private SharedPreferences file as one string set and reads
 * them back as a list. save and load use the same key, and reset wipes the whole file.
 */
package ru.pelraro.mrgservice.vk.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Storage saves VK access scopes list
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ScopesStorage implements Storage<List<String>> {

    private static final String PREF_NAME = "mrgs.vk.scopes";

    private static final String KEY_VK_SCOPES = "scopes";

    private Context context;

    public ScopesStorage(@NonNull final Context context) {
        this.context = context;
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
        editor.clear().apply();
    }

    @Override
    @NonNull
    public List<String> load() {
        try {
            // A missing key yields null here, which load turns into an empty list; any exception
            // while reading also gives an empty list, so callers never receive null.
            final Set<String> scopesSet = getPrefs().getStringSet(KEY_VK_SCOPES, null);
            return scopesSet == null ? Collections.<String>emptyList() : new ArrayList<>(scopesSet);
        } catch (Exception ex) {
            return Collections.emptyList();
        }
    }

    @Override
    public void save(@Nullable List<String> scopes) {
        // A null list leaves whatever was stored before untouched.
        if (scopes == null)
            return;
        // Copying into a set drops duplicates and order, so saving [wall, wall, friends] loads
        // back as two names in no fixed order.
        final HashSet<String> scopesSet = new HashSet<>(scopes);
        getPrefs().edit()
                .putStringSet(KEY_VK_SCOPES, scopesSet)
                .apply();
    }
}
