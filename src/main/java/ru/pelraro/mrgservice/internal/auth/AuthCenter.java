package ru.pelraro.mrgservice.internal.auth;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * The service provider for authorizing the application.
 */
@RestrictTo(LIBRARY_GROUP)
public interface AuthCenter {
    /**
     * The access token. If this token has previously been requested, the token will be returned.
     *
     * @return The access token or null, in case of failure.
     */
    @Nullable
    String getAccessToken();

    /**
     * Executes an authorization request.
     *
     * @throws IOException if the request fails or the response cannot be parsed
     */
    AuthToken authorize() throws IOException;

    /**
     * Zero state.
     */
    void reset();

    /**
     * true if the server has already authorized the application.
     *
     * @return true, if already authorized.
     */
    boolean isAuthorized();

    /**
     * Application authorize status.
     *
     * @return true if there is no token or it expires within five minutes
     */
    boolean isSoonExpired();
}
