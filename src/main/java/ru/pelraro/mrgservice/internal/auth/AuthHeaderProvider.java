/*
 * Adds a bearer Authorization header to each request passing through the interceptor chain. Before
 * that, it makes AuthCenter fetch a new token when none is stored or the stored one is soon
 * expired. A response with the auth-error code clears the token, so the next request authorizes
 * again.
 */
package ru.pelraro.mrgservice.internal.auth;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.api.ApiUtils;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.Interceptor;

@RestrictTo(LIBRARY_GROUP)
public final class AuthHeaderProvider implements Interceptor {
    private static final String AUTH_HEADER = "Authorization";

    private final AuthCenter authCenter;

    public AuthHeaderProvider(@NonNull AuthCenter authCenter) {
        this.authCenter = authCenter;
    }

    /**
     * Reads the token at call time and adds it as "Bearer <token>" to a rebuilt copy of the
     * chain's request.
     */
    private HttpResponse continueWithAuth(Chain chain) throws IOException {
        return chain.proceed(
                chain.request().newBuilder().addHeader(AUTH_HEADER,
                                                       "Bearer " + authCenter.getAccessToken()).build());
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {

        // Fast path without locking, taken when a valid token has more than five minutes left.
        if (authCenter.isAuthorized() && !authCenter.isSoonExpired()) {
            return continueWithAuth(chain);
        }

        // Locking the shared AuthCenter lets only one thread call authorize; the re-check inside
        // skips it when another thread already stored a token that is not soon expired.
        synchronized (authCenter) {
            if (!authCenter.isAuthorized() || authCenter.isSoonExpired()) {
                authCenter.authorize();
            }
        }

        // Any IOException from authorize has already propagated by now. This catches a token that
        // was parsed but already counts as expired.
        if (!authCenter.isAuthorized()) {
            throw new IOException("token is null");
        }

        HttpResponse response = continueWithAuth(chain);

        // Clearing the token makes the next intercept call authorize again. This response is still
        // returned to the caller unchanged.
        if (response.code() == ApiUtils.HTTP_AUTH_ERROR) {
            authCenter.reset();
        }

        return response;
    }
}
