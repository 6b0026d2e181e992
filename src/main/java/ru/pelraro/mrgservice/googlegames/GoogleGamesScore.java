/*
 * Wraps a Play Games LeaderboardScore as an MRGSScore. Rank and score values are read from it on
 * each call, while the leaderboard ID and player supplied by the creator are stored alongside.
 */
package ru.pelraro.mrgservice.googlegames;

import androidx.annotation.NonNull;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.games.MRGSScore;

class GoogleGamesScore implements MRGSScore{
    private final String leaderBoardId;
    private final LeaderboardScore score;
    /**
     * GoogleGamesLeaderBoards passes the signed-in user here, not the holder of the score entry.
     */
    private final MRGSUser player;

    GoogleGamesScore(@NonNull String id, @NonNull LeaderboardScore score, @NonNull MRGSUser player) {
        this.leaderBoardId = id;
        this.score = score;
        this.player = player;
    }

    @Override
    public String displayRank() {
        return score.getDisplayRank();
    }

    @Override
    public String displayScore() {
        return score.getDisplayScore();
    }

    @Override
    public String leaderboardId() {
        return leaderBoardId;
    }

    @Override
    public MRGSUser player() {
        return player;
    }

    @Override
    public long rank() {
        return score.getRank();
    }

    @Override
    public long rawScore() {
        return score.getRawScore();
    }
}
