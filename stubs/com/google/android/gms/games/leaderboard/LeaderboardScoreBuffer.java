// Stand-in for Play services' LeaderboardScoreBuffer (…games.leaderboard), which is not served: a
// page of scores ("items"), with the tokens of the pages after and before it.
package com.google.android.gms.games.leaderboard;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardScoreBuffer {
    private final JSONObject page;
    private final String path;

    /** The page and the request path it came from, to load its neighbours. */
    public LeaderboardScoreBuffer(JSONObject page, String path) {
        this.page = page;
        this.path = path;
    }

    public int getCount() {
        JSONArray items = page.optJSONArray("items");
        return items != null ? items.length() : 0;
    }

    public LeaderboardScore get(int i) {
        return new LeaderboardScore(page.optJSONArray("items").optJSONObject(i));
    }

    public String getPath() {
        return path;
    }

    public String getPageToken(int pageDirection) {
        return page.optString(pageDirection == 1 ? "prevPageToken" : "nextPageToken");
    }
}
