/*
 * Declares the leaderboard operations that a games network provides, each reporting through a
 * callback instead of a return value. Most of them come in two overloads, one taking an
 * MRGSLeaderboard and one taking its id string. Score queries share the timeSpan, collection,
 * maxResult and forceReload arguments, and their errors name the leaderboard involved.
 */
package ru.pelraro.mrgservice.games;

import java.util.List;

import ru.pelraro.mrgservice.MRGSError;

/**
 * The leaderboards of a games network: their list, scores, the player's score, score submission
 * and the network's own leaderboard screens. Errors carry the leaderboard's id.
 */
public interface MRGSLeaderBoards {
    void getList(boolean forceReload, MRGSLeaderboardListCallback callback);

    void getTopScores(MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResult, boolean forceReload, MRGSGetScoreListCallback callback);

    void getTopScores(String leaderboardId, int timeSpan, int collection, int maxResult, boolean forceReload, MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResult, boolean forceReload, MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResult, boolean forceReload, MRGSGetScoreListCallback callback);

    /**
     * The next (or previous) page after the last one loaded for the leaderboard.
     */
    void getMoreScores(String leaderboardId, int maxResult, int pageDirection, MRGSGetScoreListCallback callback);

    void getCurrentPlayerScore(MRGSLeaderboard leaderboard, int timeSpan, int collection, MRGSGetScoreCallback callback);

    void getCurrentPlayerScore(String leaderboardId, int timeSpan, int collection, MRGSGetScoreCallback callback);

    void submitScore(MRGSLeaderboard leaderboard, long score, MRGSSubmitScoreCallback callback);

    void submitScore(String leaderboardId, long score, MRGSSubmitScoreCallback callback);

    void show(MRGSLeaderboard leaderboard, MRGSShowLeaderboardCallback callback);

    void show(String leaderboardId, MRGSShowLeaderboardCallback callback);

    void showAll(MRGSShowLeaderboardCallback callback);

    /**
     * Only the id is required of a leaderboard, so an id-string overload can carry the same
     * request as its object overload.
     */
    interface MRGSLeaderboard {
        String leaderboardId();
    }

    interface MRGSLeaderboardListCallback {
        void onSuccess(List<MRGSLeaderboard> leaderboards);

        /**
         * This error carries no id, since the list request concerns no single leaderboard.
         */
        void onError(MRGSError error);
    }

    interface MRGSGetScoreListCallback {
        void onSuccess(List<MRGSScore> scores);

        /**
         * onSuccess gets only the scores, but the error names the leaderboard, so a caller can
         * tell failures on different leaderboards apart.
         */
        void onError(String leaderboardId, MRGSError error);
    }

    interface MRGSGetScoreCallback {
        void onSuccess(MRGSScore score);

        void onError(String leaderboardId, MRGSError error);
    }

    interface MRGSSubmitScoreCallback {
        /**
         * Success echoes the leaderboard id and the submitted score back to the caller.
         */
        void onSuccess(String leaderboardId, long score);

        void onError(String leaderboardId, MRGSError error);
    }

    interface MRGSShowLeaderboardCallback {
        /**
         * Success carries nothing; only the error names a leaderboard.
         */
        void onSuccess();

        void onError(String leaderboardId, MRGSError error);
    }
}
