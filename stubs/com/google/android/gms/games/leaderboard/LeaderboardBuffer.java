// Stand-in for Play services' LeaderboardBuffer (…games.leaderboard), which is not served: the
// "items" of a leaderboard list.
package com.google.android.gms.games.leaderboard;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardBuffer {
    private final JSONArray items;

    public LeaderboardBuffer(JSONObject page) {
        items = page.optJSONArray("items") != null ? page.optJSONArray("items") : new JSONArray();
    }

    public int getCount() {
        return items.length();
    }

    public Leaderboard get(int i) {
        return new Leaderboard(items.optJSONObject(i));
    }
}
