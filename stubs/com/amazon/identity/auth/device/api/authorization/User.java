// Stand-in for Login with Amazon's User (…api.authorization), not served: the signed-in user's
// profile, read from {base}user/profile with the access token (see AuthorizationManager).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import org.json.JSONObject;

public class User {
    private final JSONObject profile;

    private User(JSONObject profile) {
        this.profile = profile;
    }

    public static void fetch(Context context, final Listener<User, AuthError> listener) {
        new Thread(() -> {
            if (AuthorizationManager.accessToken == null) {
                listener.onError(new AuthError("not signed in", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
                return;
            }
            try {
                listener.onSuccess(new User(AuthorizationManager.call("user/profile", null)));
            } catch (AuthError e) {
                listener.onError(e);
            }
        }).start();
    }

    public String getUserName() {
        return profile.optString("name");
    }

    public String getUserEmail() {
        return profile.optString("email");
    }

    public String getUserId() {
        return profile.optString("user_id");
    }

    public String getUserPostalCode() {
        return profile.optString("postal_code");
    }
}
