/*
 * Keeps the signed-in Play Games account as an Optional and drives sign-in in two steps.
 * loginWithScopes stores the login callback and starts the sign-in activity. onActivityResult then
 * takes that callback, stores the account and loads the current player before it reports
 * credentials. isLoggedIn, getAuthInfo and getCurrentUser read the stored account, the
 * leaderboards object is built from it, and logout clears it. One shared instance is created
 * lazily by createInstance and returned by getInstance.
 */
package ru.pelraro.mrgservice.googlegames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.games.MRGSLeaderBoards;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;
import ru.pelraro.mrgservice.utils.optional.Optional;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_AUTH;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NOT_LOGGED_IN;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_USER_CANCELED;

/**
 * Sign-in with Google Play Games. The sign-in screen is started from the game's activity, and the
 * game hands its result to {@link #onActivityResult}. The user is the current Play Games player.
 */
public class MRGSGoogleGames implements MRGSAuthentication {
    private static final String SDK_NAME = "GoogleGames";
    /**
     * Request code given to startActivityForResult; onActivityResult ignores any result that has
     * another code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * ApiException status code that is reported as ERROR_USER_CANCELED instead of ERROR_AUTH.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * volatile, so the double-checked creation in createInstance gives other threads a fully built
     * instance.
     */
    private static volatile MRGSGoogleGames instance;

    /**
     * Empty until a sign-in succeeds and again after logout; every logged-in check reads it.
     */
    private Optional<GoogleSignInAccount> account = Optional.empty();
    /**
     * Set by loginWithScopes and cleared in onActivityResult. A second login before the result
     * arrives replaces the first callback, and the first callback then gets no answer.
     */
    private Optional<MRGSLoginCallback> loginCallback = Optional.empty();
    /**
     * The leaderboards get the account value current at construction, not the field, so they are
     * rebuilt every time account is reassigned.
     */
    private GoogleGamesLeaderBoards leaderBoards = new GoogleGamesLeaderBoards(this, account);

    /**
     * The "GoogleGames" options: "enable" ("true") and the game's "appId".
     */
    public static class InitParams {
        public final boolean enabled;
        public final String appId;

        public InitParams(@NonNull Bundle params) {
            // A missing value, or any value other than "true" ignoring case, gives false.
            enabled = Boolean.parseBoolean(params.getString("enable", "false"));
            appId = params.getString("appId");
        }
    }

    private MRGSGoogleGames() {
    }

    @NonNull
    public static MRGSGoogleGames createInstance(@NonNull InitParams params) {
        // Checked again under the class lock, so two threads racing here still create just one
        // instance.
        if (instance == null) {
            synchronized (MRGSGoogleGames.class) {
                if (instance == null) {
                    instance = new MRGSGoogleGames();
                }
            }
        }
        return instance;
    }

    @Nullable
    public static MRGSGoogleGames getInstance() {
        // Logs, but still returns null when createInstance has not run, so callers must check for
        // null.
        if (instance == null) {
            MRGSLog.error("MRGSGoogleGames not initialized!!!");
        }
        return instance;
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    /**
     * The leaderboards of the signed-in player.
     */
    public MRGSLeaderBoards getLeaderBoards() {
        return leaderBoards;
    }

    @Override
    public MRGSAuthenticationNetwork getNetwork() {
        return MRGSAuthenticationNetwork.MRGSAuthenticationNetworkGoogleGames;
    }

    @Override
    public void login(MRGSLoginCallback callback) {
        loginWithScopes(Collections.<String>emptyList(), callback);
    }

    @Override
    public void loginWithScopes(List<String> scopes, MRGSLoginCallback callback) {
        Activity activity = MRGService.instance().getCurrentActivity();
        // With no current activity there is nothing to start the sign-in screen from, so this
        // fails at once with ERROR_DEVELOPER and leaves any earlier pending callback in place.
        if (activity == null) {
            callback.onError(new MRGSError(ERROR_DEVELOPER, "No activity attached"));
            return;
        }
        // Stored before the activity starts, because the result comes back later through
        // onActivityResult.
        loginCallback = Optional.of(callback);
        Intent intent = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * The game calls this from its Activity.onActivityResult; it ends a sign-in started by login.
     *
     * @return true when the result was the sign-in's
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returns false for other request codes, and also for a sign-in result that arrives with
        // no pending callback, which leaves the game to handle it.
        if (requestCode != RC_SIGN_IN || !loginCallback.isPresent()) {
            return false;
        }
        final MRGSLoginCallback callback = loginCallback.get();
        // Cleared before any other work, so a repeated delivery of the same result is ignored and
        // the callback is answered only once.
        loginCallback = Optional.empty();
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (!task.isSuccessful()) {
            Exception e = task.getException();
            // Only an ApiException with status SIGN_IN_CANCELLED counts as a cancel; any other
            // failure becomes ERROR_AUTH with the exception's message.
            boolean cancelled = e instanceof ApiException && ((ApiException) e).getStatusCode() == SIGN_IN_CANCELLED;
            callback.onError(new MRGSError(cancelled ? ERROR_USER_CANCELED : ERROR_AUTH, e.getMessage()));
            return true;
        }
        account = Optional.of(task.getResult());
        // Rebuilt right after the account is stored, so the leaderboards use the new account.
        leaderBoards = new GoogleGamesLeaderBoards(this, account);
        // Login reports success only after the current player loads. If loading fails the caller
        // gets that error, but the account stays stored and isLoggedIn is already true.
        getCurrentUser(new UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
                // Credentials combine the network, auth info holding the account's id token, the
                // player's id and the player itself.
                MRGSCredentials credentials = new MRGSCredentials(getNetwork());
                credentials.setAuthInfo(getAuthInfo());
                credentials.setUserId(user.userId());
                credentials.setUser(user);
                callback.onSuccess(credentials);
            }

            @Override
            public void onError(MRGSError error) {
                callback.onError(error);
            }
        });
        return true;
    }

    @Override
    public void logout() {
        // Clears only this object's account and rebuilds the leaderboards with the empty value; no
        // Google client is called here.
        account = Optional.empty();
        leaderBoards = new GoogleGamesLeaderBoards(this, account);
    }

    @Override
    public boolean isLoggedIn() {
        return account.isPresent();
    }

    @Nullable
    @Override
    public MRGSAuthInfo getAuthInfo() {
        // Built fresh on each call from the stored account's id token, with 0 passed as the
        // expiry; null when no account is stored.
        return account.isPresent() ? new MRGSAuthInfo(getNetwork(), account.get().getIdToken(), "", 0) : null;
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> onResult) {
        MRGSAuthInfo authInfo = getAuthInfo();
        // Calls back once and synchronously: either the auth info with a null error, or null with
        // ERROR_NOT_LOGGED_IN.
        onResult.accept(authInfo, authInfo == null ? new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in") : null);
    }

    @Override
    public void getCurrentUser(final UserCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // Uses a players client for the current activity and the stored account; the callback runs
        // from the task's completion listener once the request finishes.
        Games.getPlayersClient(MRGService.instance().getCurrentActivity(), account.get()).getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        callback.onSuccess(GoogleGamesUser.fromPlayer(task.getResult()));
                    } else {
                        // A failed task is reported as ERROR_API with the message of the task's
                        // exception.
                        callback.onError(new MRGSError(ERROR_API, task.getException().getMessage()));
                    }
                });
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback) {
        getUserAvatar(user, callback, 0, 0);
    }

    @Override
    public void getUserAvatar(MRGSUser user, final MRGSAvatarCallback callback, int width, int height) {
        // No login check is made here; any MRGSUser that is not a GoogleGamesUser fails at once
        // with ERROR_DEVELOPER, and no load is started.
        if (!(user instanceof GoogleGamesUser)) {
            callback.onError(new MRGSError(ERROR_DEVELOPER, "Not a Google Games user"));
            return;
        }
        ((GoogleGamesUser) user).loadAvatar(width, height, new GoogleGamesUser.LoadAvatarCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                // Only a BitmapDrawable can yield a Bitmap, so any other drawable, or null, is
                // reported as ERROR_API.
                if (drawable instanceof BitmapDrawable) {
                    callback.onSuccess(((BitmapDrawable) drawable).getBitmap());
                } else {
                    callback.onError(new MRGSError(ERROR_API, "Can not load avatar"));
                }
            }

            @Override
            public void onError(MRGSError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void setOnExternalLogoutCallback(ExternalLogoutCallback externalLogoutCallback) {
        // Only logs; the callback is neither stored nor called.
        MRGSLog.d("MRGSGoogleGames setOnExternalLogoutCallback not supported.");
    }
}
