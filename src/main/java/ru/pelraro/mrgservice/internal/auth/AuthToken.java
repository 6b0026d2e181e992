/*
 * Parses the token endpoint's JSON reply and stamps it with the elapsed-realtime second at which
 * it was parsed. AuthCenterImpl adds expireInSeconds to that stamp to judge expiry.
 */
package ru.pelraro.mrgservice.internal.auth;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(LIBRARY_GROUP)
final class AuthToken {
    private static final String J_ACCESS_TOKEN = "access_token";
    private static final String J_TOKEN_TYPE = "token_type";
    private static final String J_SCOPE = "scope";
    private static final String J_EXPIRES_IN = "expires_in";
    private static final String J_ACCESS_TOKEN_EXPIRE = "access_token_expire";

    public final String accessToken;
    public final String tokenType;
    public final String scope;
    public final int expireInSeconds;
    public final int accessTokenExpireSeconds;
    final int timestamp;

    public AuthToken(@NonNull String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Missing optional fields become an empty string or 0. With expires_in 0, the token stops
        // counting as authorized once the clock moves past the parse second.
        accessToken = o.optString(J_ACCESS_TOKEN);
        tokenType = o.optString(J_TOKEN_TYPE);
        scope = o.optString(J_SCOPE);
        expireInSeconds = o.optInt(J_EXPIRES_IN);

        // Unlike the fields above, this key is required: getInt throws JSONException when it is
        // absent or not numeric.
        accessTokenExpireSeconds = o.getInt(J_ACCESS_TOKEN_EXPIRE);

        // Seconds since boot, so wall-clock changes do not affect the expiry check.
        timestamp = (int) (SystemClock.elapsedRealtime() / 1000);
    }
}
