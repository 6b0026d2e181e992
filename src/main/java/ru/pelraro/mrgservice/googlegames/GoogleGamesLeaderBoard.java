/*
 * Adapts a Play Games Leaderboard to MRGSLeaderboard, keeping only its id, which is read once when
 * the wrapper is built.
 */
package ru.pelraro.mrgservice.googlegames;

import androidx.annotation.NonNull;

import com.google.android.gms.games.leaderboard.Leaderboard;

import ru.pelraro.mrgservice.games.MRGSLeaderBoards;

/**
 * A Play Games leaderboard.
 */
class GoogleGamesLeaderBoard implements MRGSLeaderBoards.MRGSLeaderboard {
    private final String id;

    GoogleGamesLeaderBoard(@NonNull Leaderboard leaderboard) {
        id = leaderboard.getLeaderboardId();
    }

    @Override
    public String leaderboardId() {
        return id;
    }
}
