// Stand-in for Play services' PlayersClient (com.google.android.gms.games), which is not served:
// the signed-in player, from {base}games/v1/players/me (see Games).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        try {
            return new Task<>(new Player(Games.call(account, "GET", "players/me")), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
