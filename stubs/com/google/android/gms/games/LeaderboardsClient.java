// Stand-in for Play services' LeaderboardsClient (com.google.android.gms.games), which is not
// served: leaderboards and score pages from the games server (see Games), and the Intents of the
// leaderboard screens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Every load makes its HTTP call on the calling thread and hands back a Task that is already
 * finished, unlike Play services, whose tasks complete later off the caller's thread. The
 * forceReload arguments are ignored, so each load asks the server again.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        return load(() -> new LeaderboardBuffer(Games.call(account, "GET", "leaderboards")));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return scores("leaderboards/" + leaderboardId + "/scores?" + query(timeSpan, collection, maxResults));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return scores("leaderboards/" + leaderboardId + "/window?" + query(timeSpan, collection, maxResults));
    }

    /** Loads the page after (pageDirection 0) or before (1) the buffer's. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        return scores(buffer.getPath() + "&maxResults=" + maxResults + "&pageToken=" + buffer.getPageToken(pageDirection));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        return load(() -> {
            JSONObject score = Games.call(account, "GET", "leaderboards/" + leaderboardId + "/scores/me?" + query(timeSpan, collection, 1));
            return score.has("scoreValue") ? new LeaderboardScore(score) : null;
        });
    }

    public void submitScore(String leaderboardId, long score) {
        new Thread(() -> load(() -> Games.call(account, "POST", "leaderboards/" + leaderboardId + "/scores?score=" + score))).start();
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARDS), null);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARDS).putExtra("leaderboardId", leaderboardId), null);
    }

    private Task<AnnotatedData<LeaderboardScores>> scores(String path) {
        return load(() -> new LeaderboardScores(new LeaderboardScoreBuffer(Games.call(account, "GET", path), path.replaceAll("&(maxResults|pageToken)=[^&]*", ""))));
    }

    private static String query(int timeSpan, int collection, int maxResults) {
        return "timeSpan=" + timeSpan + "&collection=" + collection + "&maxResults=" + maxResults;
    }

    private static <T> Task<AnnotatedData<T>> load(Callable<T> call) {
        try {
            return new Task<>(new AnnotatedData<>(call.call()), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }
}
