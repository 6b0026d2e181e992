package ru.pelraro.mrgservice.coppa.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A parent's email sent for consent, with the token the server gave it and the time it was sent
 * (milliseconds).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Email {

    private final String email;
    private final String token;
    private final long timestamp;

    Email(@NonNull String email, @NonNull String token, long timestamp) {
        this.email = email;
        this.token = token;
        this.timestamp = timestamp;
    }

    @NonNull
    public static Email create(@NonNull String email, @NonNull String token) {
        return new Email(email, token, System.currentTimeMillis());
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
