// Stand-in for the Facebook SDK's CloudGameLoginHandler (…gamingservices.cloudgaming), which is
// not served: init asks the cloud host (cloud/login, see GraphRequest) for the player's token
// ("access_token", "user_id", "expires_in" seconds, "permissions"); only then the game runs in
// the cloud. A failed answer throws.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class CloudGameLoginHandler {
    private static volatile boolean runningInCloud;

    private CloudGameLoginHandler() {
    }

    public static boolean isRunningInCloud() {
        return runningInCloud;
    }

    public static synchronized void init(Context context, int timeoutSec) throws FacebookException {
        GraphResponse response = new GraphRequest(null, "cloud/login", null, HttpMethod.GET, null).executeAndWait();
        if (response.getError() != null) {
            throw new FacebookException(response.getError().getErrorMessage());
        }
        JSONObject login = response.getJSONObject();
        Set<String> permissions = new HashSet<>();
        JSONArray granted = login.optJSONArray("permissions");
        for (int i = 0; granted != null && i < granted.length(); i++) {
            permissions.add(granted.optString(i));
        }
        AccessToken.setCurrentAccessToken(new AccessToken(login.optString("access_token"), login.optString("user_id"),
                permissions, new Date(System.currentTimeMillis() + login.optLong("expires_in") * 1000)));
        runningInCloud = true;
    }
}
