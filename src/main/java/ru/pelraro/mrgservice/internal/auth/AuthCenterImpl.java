/*
 * Obtains an OAuth token for the app with a client-credentials form POST and keeps the newest
 * token in one volatile field. authorize replaces the token and reset clears it. getAccessToken,
 * isAuthorized and isSoonExpired each read the field once, so one call works with one token, and
 * they judge expiry against the device's elapsed-realtime clock in seconds. AuthHeaderProvider
 * calls authorize when isAuthorized is false or isSoonExpired is true.
 */
package ru.pelraro.mrgservice.internal.auth;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RestClient;

@RestrictTo(LIBRARY_GROUP)
public class AuthCenterImpl implements AuthCenter {
    private static final String PARAM_CLIENT_ID = "client_id";
    private static final String PARAM_CLIENT_SECRET = "client_secret";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String GRANT_TYPE_DEFAULT = "client_credentials";
    /**
     * Threshold in seconds (300) that isSoonExpired compares against the token's remaining
     * lifetime.
     */
    private static final int LESS_THAN_5_MINUTES = 5 * 60;

    private final RestClient client = new RestClient();

    private final String appId;
    private final String appSecret;
    private final MRGSHost host;

    /**
     * Null until the first successful authorize and again after reset. It is volatile so a token
     * written by one thread is seen by the others.
     */
    private volatile AuthToken authToken = null;

    public AuthCenterImpl(
            @NonNull String appId,
            @NonNull String appSecret,
            @NonNull MRGSHost host) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    @Override
    public AuthToken authorize() throws IOException {
        MRGSMap map = new MRGSMap();
        map.put(PARAM_CLIENT_ID, appId);
        map.put(PARAM_CLIENT_SECRET, appSecret);
        map.put(PARAM_GRANT_TYPE, GRANT_TYPE_DEFAULT);

        HttpRequest.Body body = HttpRequest.Body.create(
                MediaType.APPLICATION_FORM,
                MRGS.formatForHTTP(map, null)
                                                       );
        HttpRequest request = new HttpRequest.Builder()
                .url(host.getOauth())
                .post(body)
                .build();

        // A network failure from execute propagates as IOException and leaves the stored token
        // untouched.
        HttpResponse response = client.newCall(request).execute();

        try {
            // The token is stored only when parsing succeeds. A parse failure, such as a body
            // without access_token_expire, is rethrown as IOException and keeps the previous
            // token.
            return (authToken = new AuthToken(response.body()));
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Nullable
    @Override
    public String getAccessToken() {
        AuthToken token = authToken;
        return token != null ? token.accessToken : null;
    }

    @Override
    public boolean isAuthorized() {
        AuthToken token = authToken;
        if (token == null) {
            return false;
        }
        int now = (int) (SystemClock.elapsedRealtime() / 1000);
        // Remaining seconds are issue time plus lifetime minus now. For example, timestamp 1000,
        // expires_in 3600 and now 4300 give 300, so this returns true while isSoonExpired also
        // returns true.
        return (token.timestamp + token.expireInSeconds - now >= 0);
    }

    @Override
    public boolean isSoonExpired() {
        AuthToken token = authToken;
        if (token == null) {
            return true;
        }
        int now = (int) (SystemClock.elapsedRealtime() / 1000);
        // Soon expired means 300 seconds or fewer remain, which includes tokens already past
        // expiry (a negative remainder).
        return (token.timestamp + token.expireInSeconds - now <= LESS_THAN_5_MINUTES);
    }

    @Override
    public void reset() {
        authToken = null;
    }
}
