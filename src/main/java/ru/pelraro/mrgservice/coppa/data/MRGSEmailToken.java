package ru.pelraro.mrgservice.coppa.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of one parent's email token: whether it is still valid, and whether the parent gave
 * consent (proceeded).
 */
public final class MRGSEmailToken {

    private final String token;
    private final boolean isValid;
    private final boolean isProceeded;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public MRGSEmailToken(@NonNull JSONObject json) throws JSONException {
        this.token = json.getString("token");
        this.isValid = json.optBoolean("valid");
        this.isProceeded = json.optBoolean("proceeded");
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean isProceeded() {
        return isProceeded;
    }
}
