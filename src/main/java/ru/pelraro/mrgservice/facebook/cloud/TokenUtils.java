/*
 * Converts the SDK's AccessToken into the library's Token model, which the api request classes
 * take.
 */
package ru.pelraro.mrgservice.facebook.cloud;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.facebook.mobile.data.Token;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TokenUtils {

    @NonNull
    public static Token from(@NonNull AccessToken accessToken) {
        String token = accessToken.getToken();
        long expirationTimeMS = accessToken.getExpires().getTime();
        List<String> grantedPermissions = new ArrayList<>(accessToken.getPermissions());
        // Expiry stays in milliseconds, unlike FacebookCloud.getAuthInfo, which divides by 1000.
        // Permissions are copied into a new list, and the last Token argument is null.
        return new Token(token, expirationTimeMS, grantedPermissions, null);
    }

}
