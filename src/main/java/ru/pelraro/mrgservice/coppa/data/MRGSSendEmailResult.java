package ru.pelraro.mrgservice.coppa.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to MRGSCOPPA.sendEmail: the email it wrote to and the token to check it by.
 */
public final class MRGSSendEmailResult {

    private final String email;
    private final String token;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public MRGSSendEmailResult(@NonNull JSONObject response) throws JSONException {
        this.email = response.getString("email");
        this.token = response.getString("token");
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
