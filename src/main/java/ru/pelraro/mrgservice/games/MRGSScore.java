package ru.pelraro.mrgservice.games;

import ru.pelraro.mrgservice.MRGSUser;

/**
 * A player's score on a leaderboard.
 */
public interface MRGSScore {
    String displayRank();

    String displayScore();

    String leaderboardId();

    MRGSUser player();

    long rank();

    long rawScore();
}
