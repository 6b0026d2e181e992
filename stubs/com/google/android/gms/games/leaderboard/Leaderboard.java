// Stand-in for Play services' Leaderboard (…games.leaderboard), which is not served.
package com.google.android.gms.games.leaderboard;

import org.json.JSONObject;

public class Leaderboard {
    private final JSONObject leaderboard;

    Leaderboard(JSONObject leaderboard) {
        this.leaderboard = leaderboard;
    }

    public String getLeaderboardId() {
        return leaderboard.optString("id");
    }
}
