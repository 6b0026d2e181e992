package ru.pelraro.mrgservice.facebook.mobile.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A Facebook access token, its expiry (ms), permissions and the Graph domain it was issued for
 * ("gaming" for a game login).
 */
public class Token {
    private final String token;
    @Nullable
    private final String graphDomain;

    public Token(@NonNull String token, long expirationTimeMS, @NonNull List<String> permissions, @Nullable String graphDomain) {
        this.token = token;
        this.graphDomain = graphDomain;
    }

    public String getToken() {
        return token;
    }

    public boolean isGameLogin() {
        return "gaming".equals(graphDomain);
    }
}
