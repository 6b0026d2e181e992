/*
 * Adapts the Play Games leaderboards client to the MRGSLeaderBoards interface. Every operation
 * first checks for a current activity and a signed-in Google account, then builds a
 * LeaderboardsClient from them and forwards the request. The outcome reaches the caller's callback
 * from the task's completion listener. Score queries also fetch the current MRGSUser from the
 * authentication module and wrap each returned entry as a GoogleGamesScore. The last non-empty
 * page of scores per leaderboard is kept in prevResult, so getMoreScores can only page after an
 * earlier load has returned entries for that same ID.
 */
package ru.pelraro.mrgservice.googlegames;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.games.MRGSLeaderBoards;
import ru.pelraro.mrgservice.games.MRGSScore;
import ru.pelraro.mrgservice.utils.optional.Optional;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NO_CLIENT;

/**
 * Its only mutable state is the paging map. The sign-in account is fixed at construction, so an
 * instance built with an empty Optional answers "Not logged in" to every call.
 */
public class GoogleGamesLeaderBoards implements MRGSLeaderBoards {

    /**
     * Maps a leaderboard ID to the most recent non-empty score buffer loaded for it. getMoreScores
     * continues from this buffer, and getMRGSScores updates or clears it.
     */
    private final HashMap<String, LeaderboardScoreBuffer> prevResult;
    private final MRGSAuthentication authentication;
    private final Optional<GoogleSignInAccount> signInAccount;

    /**
     * The account Optional is captured once and never replaced, and the paging map starts empty.
     */
    GoogleGamesLeaderBoards(@NonNull MRGSAuthentication authentication, Optional<GoogleSignInAccount> signInAccount) {
        this.authentication = authentication;
        this.signInAccount = signInAccount;
        this.prevResult = new HashMap<>();
    }

    /**
     * Converts one page of scores and records the paging state. For a buffer of 3 entries, the
     * result holds 3 GoogleGamesScore objects, each tagged with leaderboardID and the same user,
     * and the buffer becomes the page getMoreScores continues from. A buffer of 0 returns an empty
     * list and drops the stored page, so the next getMoreScores for this ID fails with
     * ERROR_DEVELOPER.
     */
    private List<MRGSScore> getMRGSScores(String leaderboardID, LeaderboardScoreBuffer scoreBuffer, MRGSUser user) {
        ArrayList<MRGSScore> result = new ArrayList<>(scoreBuffer.getCount());
        if (scoreBuffer.getCount() == 0) {
            // Считаем, что если пришел пустой буфер, значит достигли конца списка результатов
            prevResult.remove(leaderboardID);
        } else {
            for (int i = 0; i < scoreBuffer.getCount(); i++) {
                // The user is the one the caller fetched from authentication and is shared by
                // every entry of the page; it is not read from the score entry.
                result.add(new GoogleGamesScore(leaderboardID, scoreBuffer.get(i), user));
            }
            // Overwrites any earlier page for this ID, so paging always continues from the latest
            // non-empty result.
            prevResult.put(leaderboardID, scoreBuffer);
        }
        return result;
    }

    /**
     * Both conditions are needed because each request builds its client from the current activity
     * and the stored account. If either is missing, the caller gets ERROR_NO_CLIENT and the
     * service is never contacted.
     */
    private boolean isLoggedIn() {
        return MRGService.instance().getCurrentActivity() != null && signInAccount.isPresent();
    }

    /**
     * Delegates using the leaderboard's ID, as do the other MRGSLeaderboard overloads. The
     * argument must be non-null, since leaderboardId() is called on it directly.
     */
    @Override
    public void getCurrentPlayerScore(MRGSLeaderBoards.MRGSLeaderboard leaderboard, int timeSpan, int collection, final MRGSGetScoreCallback callback) {
        getCurrentPlayerScore(leaderboard.leaderboardId(), timeSpan, collection, callback);
    }

    @Override
    public void getList(boolean forceReload, @NonNull final MRGSLeaderboardListCallback callback) {
        // forceReload is handed straight to loadLeaderboardMetadata.
        if (isLoggedIn()) {
            // A new client is built for each request from the current activity and account; no
            // client is kept between calls.
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(MRGService.instance().getCurrentActivity(), signInAccount.get());
            leaderboardsClient.loadLeaderboardMetadata(forceReload).addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardBuffer>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<LeaderboardBuffer>> task) {
                    // A failed task, a null AnnotatedData and a null buffer all end in the same
                    // ERROR_API message, so the caller cannot tell them apart.
                    if (task.isSuccessful() && task.getResult() != null) {
                        LeaderboardBuffer leaderboardBuffer = task.getResult().get();
                        if (leaderboardBuffer != null) {
                            List<MRGSLeaderboard> leaderboards = new ArrayList<>(leaderboardBuffer.getCount());
                            // Each Leaderboard in the buffer is wrapped in order. An empty buffer
                            // yields onSuccess with an empty list, not an error.
                            for (int i = 0; i < leaderboardBuffer.getCount(); i++) {
                                Leaderboard leaderboard = leaderboardBuffer.get(i);
                                leaderboards.add(new GoogleGamesLeaderBoard(leaderboard));
                            }
                            callback.onSuccess(leaderboards);
                        } else {
                            callback.onError(new MRGSError(ERROR_API, "Can not get leaderboards list"));
                        }
                    } else {
                        callback.onError(new MRGSError(ERROR_API, "Can not get leaderboards list"));
                    }
                }
            });
        } else {
            callback.onError(new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    /**
     * Requires a stored page for leaderboardID, and maxResult and pageDirection go to
     * loadMoreScores unchanged. The stages run as sign-in check, current-user lookup, page lookup,
     * then the load. Each stage reports its own error tagged with the leaderboard ID.
     */
    @Override
    public void getMoreScores(final String leaderboardID, @IntRange(from = 1, to = 25) final int maxResult, final int pageDirection, final @NonNull MRGSGetScoreListCallback callback) {
        if (isLoggedIn()) {
            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onSuccess(final MRGSUser user) {
                    // The activity and the stored page are read inside the user callback, so they
                    // reflect the state when the user arrives, not when the method was called.
                    final Activity activity = MRGService.instance().getCurrentActivity();
                    final LeaderboardScoreBuffer prev = prevResult.get(leaderboardID);
                    // A null page means that no earlier load returned entries for this ID, or that
                    // the last page was empty and cleared it.
                    if (prev != null) {
                        LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, signInAccount.get());
                        leaderboardsClient.loadMoreScores(prev, maxResult, pageDirection)
                                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                        if (task.isSuccessful() && task.getResult() != null) {
                                            LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                            if (scores != null) {
                                                // The new page replaces the stored one through
                                                // getMRGSScores, so repeated calls walk further in
                                                // pageDirection until an empty page ends paging for
                                                // this ID.
                                                callback.onSuccess(getMRGSScores(leaderboardID, scores.getScores(), user));
                                            } else {
                                                callback.onError(leaderboardID, new MRGSError(ERROR_API, "Не удалось загрузить результаты игроков"));
                                            }
                                        } else {
                                            callback.onError(leaderboardID, new MRGSError(ERROR_API, "Не удалось загрузить результаты игроков"));
                                        }
                                    }
                                });
                    } else {
                        // ERROR_DEVELOPER marks a call made before any page was loaded for this
                        // leaderboard.
                        callback.onError(leaderboardID, new MRGSError(ERROR_DEVELOPER, "No page of scores to continue from"));
                    }
                }

                @Override
                public void onError(MRGSError error) {
                    // Authentication failures are forwarded unchanged, tagged with the leaderboard
                    // ID.
                    callback.onError(leaderboardID, error);
                }
            });
        } else {
            callback.onError(leaderboardID, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    @Override
    public void getPlayerCenteredScores(MRGSLeaderBoards.MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResult, boolean forceReload, MRGSGetScoreListCallback callback) {
        getPlayerCenteredScores(leaderboard.leaderboardId(), timeSpan, collection, maxResult, forceReload, callback);
    }

    /**
     * The 1 to 25 range on maxResult is an annotation checked by lint and is not enforced at run
     * time here.
     */
    @Override
    public void getTopScores(MRGSLeaderBoards.MRGSLeaderboard leaderboard, int timeSpan, int collection, @IntRange(from = 1, to = 25) int maxResult, boolean forceReload, MRGSGetScoreListCallback callback) {
        getTopScores(leaderboard.leaderboardId(), timeSpan, collection, maxResult, forceReload, callback);
    }

    @Override
    public void show(MRGSLeaderBoards.MRGSLeaderboard leaderboard, MRGSShowLeaderboardCallback callback) {
        show(leaderboard.leaderboardId(), callback);
    }

    /**
     * Launches the Play Games screen listing all leaderboards from the current activity.
     */
    @Override
    public void showAll(final @NonNull MRGSShowLeaderboardCallback callback) {
        if (isLoggedIn()) {
            final Activity activity = MRGService.instance().getCurrentActivity();
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, signInAccount.get());
            leaderboardsClient.getAllLeaderboardsIntent()
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(@NonNull Task<Intent> task) {
                            if (task.isSuccessful()) {
                                // Request code 2 is used here and also by show. onSuccess fires as
                                // soon as the screen is started, not when the player closes it.
                                activity.startActivityForResult(task.getResult(), 2);
                                callback.onSuccess();
                            } else {
                                // showAll concerns no single leaderboard, so its errors carry a
                                // null ID.
                                callback.onError(null, new MRGSError(ERROR_API, "Can not show leaderboards"));
                            }
                        }
                    });
        } else {
            callback.onError(null, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    @Override
    public void submitScore(MRGSLeaderBoards.MRGSLeaderboard leaderboard, long score, MRGSSubmitScoreCallback callback) {
        submitScore(leaderboard.leaderboardId(), score, callback);
    }

    /**
     * Loads only the signed-in player's entry for one leaderboard, passing timeSpan and collection
     * to the client unchanged. Unlike the list loads, it neither reads nor changes prevResult.
     */
    @Override
    public void getCurrentPlayerScore(final String leaderboardID, int timeSpan, int collection, final MRGSGetScoreCallback callback) {
        if (isLoggedIn()) {
            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onSuccess(final MRGSUser user) {
                    LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(MRGService.instance().getCurrentActivity(), signInAccount.get());
                    leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardID, timeSpan, collection)
                            .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                                @Override
                                public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                                    if (task.isSuccessful()) {
                                        LeaderboardScore score = task.getResult().get();
                                        // A successful task can still carry no score, and that
                                        // case is reported as ERROR_API, not as success.
                                        if (score != null) {
                                            callback.onSuccess(new GoogleGamesScore(leaderboardID, score, user));
                                        } else {
                                            callback.onError(leaderboardID, new MRGSError(ERROR_API, "MRGSGoogleGames getCurrentPlayerScore, failed: LeaderboardScore is null"));
                                        }
                                    } else {
                                        // This default message is used only when the task holds no
                                        // exception. Otherwise the exception's message replaces it
                                        // and the exception is logged.
                                        String errorMsgInfo = "getLeaderboardsClient, failed: Couldn't retrieve LeaderboardScore";
                                        try {
                                            Exception leadScoreException = task.getException();
                                            if (leadScoreException != null) {
                                                errorMsgInfo = leadScoreException.getMessage();
                                                MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: " + leadScoreException);
                                            }
                                        } catch (Throwable th) {
                                            MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: " + th);
                                        }
                                        callback.onError(leaderboardID, new MRGSError(ERROR_API, errorMsgInfo));
                                    }
                                }
                            });
                }

                @Override
                public void onError(MRGSError error) {
                    callback.onError(leaderboardID, error);
                }
            });
        } else {
            callback.onError(leaderboardID, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    /**
     * Loads a page of up to maxResult scores around the signed-in player. Through getMRGSScores,
     * that page becomes the starting point for getMoreScores.
     */
    @Override
    public void getPlayerCenteredScores(String leaderboardID,
                                        int timeSpan, int collection,
                                        int maxResult, boolean forceReload,
                                        final MRGSGetScoreListCallback callback) {
        if (isLoggedIn()) {
            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onSuccess(final MRGSUser user) {
                    LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(MRGService.instance().getCurrentActivity(), signInAccount.get());
                    leaderboardsClient.loadPlayerCenteredScores(leaderboardID, timeSpan, collection, maxResult, forceReload)
                            .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                @Override
                                public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                    if (task.isSuccessful()) {
                                        LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
                                        if (leaderboardScores != null) {
                                            callback.onSuccess(getMRGSScores(leaderboardID, leaderboardScores.getScores(), user));
                                        } else {
                                            callback.onError(leaderboardID, new MRGSError(ERROR_API, "Не удалось загрузить результаты игроков"));
                                        }
                                    } else {
                                        // Failed tasks and null results share one ERROR_API
                                        // message.
                                        callback.onError(leaderboardID, new MRGSError(ERROR_API, "Не удалось загрузить результаты игроков"));
                                    }
                                }
                            });
                }

                @Override
                public void onError(MRGSError error) {
                    callback.onError(leaderboardID, error);
                }
            });
        } else {
            callback.onError(leaderboardID, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    /**
     * Follows the same flow as getPlayerCenteredScores but loads from the top of the leaderboard.
     * The result also becomes the page getMoreScores continues from.
     */
    @Override
    public void getTopScores(String leaderboardID,
                             int timeSpan, int collection,
                             @IntRange(from = 1, to = 25) int maxResult,
                             boolean forceReload,
                             final MRGSGetScoreListCallback callback) {
        if (isLoggedIn()) {
            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onSuccess(final MRGSUser user) {
                    LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(MRGService.instance().getCurrentActivity(), signInAccount.get());
                    leaderboardsClient.loadTopScores(leaderboardID, timeSpan, collection, maxResult, forceReload)
                            .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                @Override
                                public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                    if (task.isSuccessful()) {
                                        LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
                                        if (leaderboardScores != null) {
                                            callback.onSuccess(getMRGSScores(leaderboardID, leaderboardScores.getScores(), user));
                                        } else {
                                            callback.onError(leaderboardID, new MRGSError(ERROR_API, "Не удалось загрузить результаты игроков"));
                                        }
                                    } else {
                                        callback.onError(leaderboardID, new MRGSError(ERROR_API, "Не удалось загрузить результаты игроков"));
                                    }
                                }
                            });
                }

                @Override
                public void onError(MRGSError error) {
                    callback.onError(leaderboardID, error);
                }
            });
        } else {
            callback.onError(leaderboardID, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    /**
     * Opens the Play Games screen for one leaderboard ID, with the same launch code and callback
     * timing as showAll.
     */
    @Override
    public void show(final String leaderboardID, final MRGSShowLeaderboardCallback callback) {
        if (isLoggedIn()) {
            final Activity activity = MRGService.instance().getCurrentActivity();
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(activity, signInAccount.get());
            leaderboardsClient.getLeaderboardIntent(leaderboardID)
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(@NonNull Task<Intent> task) {
                            if (task.isSuccessful()) {
                                activity.startActivityForResult(task.getResult(), 2);
                                callback.onSuccess();
                            } else {
                                callback.onError(leaderboardID, new MRGSError(ERROR_API, "Can not show leaderboard"));
                            }
                        }
                    });
        } else {
            callback.onError(leaderboardID, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }

    /**
     * Hands the score to the client and calls onSuccess right away with the ID and score passed
     * in, without waiting on the service. Only a missing activity or account produces onError.
     */
    @Override
    public void submitScore(final String leaderboardID, long score, final MRGSSubmitScoreCallback callback) {
        if (isLoggedIn()) {

            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(MRGService.instance().getCurrentActivity(), signInAccount.get());
            leaderboardsClient.submitScore(leaderboardID, score);
            callback.onSuccess(leaderboardID, score);
        } else {
            callback.onError(leaderboardID, new MRGSError(ERROR_NO_CLIENT, "Not logged in"));
        }
    }
}
