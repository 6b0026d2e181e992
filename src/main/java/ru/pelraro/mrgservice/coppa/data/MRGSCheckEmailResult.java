/*
 * Turns the server's JSON array into tokens, one MRGSEmailToken per element in the array's order;
 * an element that is not an object, or that lacks "token", makes the constructor throw.
 */
package ru.pelraro.mrgservice.coppa.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to MRGSCOPPA.checkEmails: one state per token.
 */
public final class MRGSCheckEmailResult {

    private final List<MRGSEmailToken> tokens = new ArrayList<MRGSEmailToken>();

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public MRGSCheckEmailResult(@NonNull JSONArray response) throws JSONException {
        for (int i = 0; i < response.length(); i++) {
            tokens.add(new MRGSEmailToken(response.getJSONObject(i)));
        }
    }

    @NonNull
    public List<MRGSEmailToken> getTokens() {
        // Returns the list itself, not a copy.
        return tokens;
    }
}
