// Stand-in for Play services' Player (com.google.android.gms.games), which is not served: the
// player as the games server described it.
package com.google.android.gms.games;

import android.net.Uri;

import org.json.JSONObject;

public class Player {
    private final JSONObject player;

    Player(JSONObject player) {
        this.player = player;
    }

    public String getPlayerId() {
        return player.optString("playerId");
    }

    public String getDisplayName() {
        return player.optString("displayName");
    }

    public boolean hasIconImage() {
        return player.has("iconImageUrl");
    }

    public Uri getIconImageUri() {
        return hasIconImage() ? Uri.parse(player.optString("iconImageUrl")) : null;
    }

    public boolean hasHiResImage() {
        return player.has("hiResImageUrl");
    }

    public Uri getHiResImageUri() {
        return hasHiResImage() ? Uri.parse(player.optString("hiResImageUrl")) : null;
    }
}
