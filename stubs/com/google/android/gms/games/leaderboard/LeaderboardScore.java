// Stand-in for Play services' LeaderboardScore (…games.leaderboard), which is not served.
package com.google.android.gms.games.leaderboard;

import org.json.JSONObject;

/**
 * A JSON-backed class here; Play services declares LeaderboardScore an interface.
 */
public class LeaderboardScore {
    private final JSONObject score;

    public LeaderboardScore(JSONObject score) {
        this.score = score;
    }

    public String getDisplayRank() {
        return score.optString("formattedScoreRank");
    }

    public String getDisplayScore() {
        return score.optString("formattedScore");
    }

    public long getRank() {
        return score.optLong("scoreRank");
    }

    public long getRawScore() {
        return score.optLong("scoreValue");
    }
}
