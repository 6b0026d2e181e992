// Stand-in for Play services' Games (com.google.android.gms.games), which is not served: its
// clients call the games server at {base}games/v1/, where base is the "games.api.url" setting (a
// system property), with the account's token; a reply other than 200 JSON fails the task.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class Games {
    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    static JSONObject call(GoogleSignInAccount account, String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("games.api.url", "") + "games/v1/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + account.getIdToken());
        if (connection.getResponseCode() != 200) {
            throw new ApiException(connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
