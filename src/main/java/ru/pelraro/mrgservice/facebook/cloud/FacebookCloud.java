/*
 * Implements the library's Facebook network for cloud-game sessions on top of the Facebook SDK's
 * current AccessToken, which is looked up again on each call rather than kept in a field. Login
 * keeps initialising CloudGameLoginHandler with growing timeouts, then fetches the current user
 * and hands the result to a UserInfoInterceptor, which turns it into credentials. User, friend,
 * avatar, game-request listing and deletion calls each check isLoggedIn first and fail
 * synchronously with ERROR_NOT_LOGGED_IN. Otherwise most of them convert the token with
 * TokenUtils, run a request object from the api package and post its outcome to the UI thread. The
 * first successful current-user fetch is cached in this instance and also pushed to MRGSSocial.
 */
package ru.pelraro.mrgservice.facebook.cloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSSocial;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.facebook.Facebook;
import ru.pelraro.mrgservice.facebook.api.AvatarRequest;
import ru.pelraro.mrgservice.facebook.api.DeleteGameRequest;
import ru.pelraro.mrgservice.facebook.api.FriendsRequest;
import ru.pelraro.mrgservice.facebook.api.GameRequests;
import ru.pelraro.mrgservice.facebook.api.UserRequest;
import ru.pelraro.mrgservice.facebook.mobile.data.AppSettings;
import ru.pelraro.mrgservice.facebook.mobile.data.Token;
import ru.pelraro.mrgservice.internal.utils.Preconditions;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_AUTH;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NOT_LOGGED_IN;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_USER_CANCELED;

/**
 * Holds two pieces of mutable state, the login retry counter and the cached current user. Both
 * persist across calls on the same instance and are not shared between instances.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FacebookCloud implements Facebook {
    private static final String TAG = "FacebookCloud";

    /**
     * Number of CloudGameLoginHandler.init failures allowed in one login cycle before
     * loginWithScopes reports ERROR_AUTH.
     */
    private static final int MAX_TRY = 3;
    /**
     * Base init timeout in seconds; each earlier failure adds this amount again, as computed in
     * loginWithScopes.
     */
    private static final int DEFAULT_TIMEOUT_IN_SEC = 60;

    /**
     * Counts failed init attempts. As a field it survives between login calls and is reset to 0
     * only when it reaches MAX_TRY, so a later login resumes from the earlier count and its longer
     * timeout.
     */
    private int currentTry = 0;
    @NonNull
    private final AppSettings appSettings;

    // Cached result of the last successful current user request.
    @Nullable
    private MRGSUser currentUser = null;

    public FacebookCloud(@NonNull AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    @Override
    @NonNull
    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Returns null only when there is no token at all. It does not check isExpired() as isLoggedIn() does,
     * so it can still build info while isLoggedIn() is false.
     */
    @Override
    @Nullable
    public MRGSAuthInfo getAuthInfo() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current SDK token there is nothing to report; getAuthInfo(BiConsumer) turns this
        // null into ERROR_NOT_LOGGED_IN.
        if (accessToken == null) {
            return null;
        }
        String accessTokenString = accessToken.getToken();
        // In Unix seconds, as the other networks give it.
        long expirationDate = accessToken.getExpires().getTime() / 1000;

        // Example: a token expiring at 1,700,000,123,456 ms gives 1,700,000,123, because the
        // integer division drops the milliseconds. The granted permission set is copied into a new
        // list rather than handed over as the SDK's own collection.
        MRGSAuthInfo authInfo = new MRGSAuthInfo(getNetwork(), accessTokenString, "", expirationDate);
        authInfo.setGrantedScopes(new ArrayList<>(accessToken.getPermissions()));
        return authInfo;
    }

    @Override
    public void getCurrentUser(final MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        // Fails synchronously on the caller's thread, unlike request errors below, which are
        // posted to the UI thread.
        if (!isLoggedIn()) {
            MRGSLog.d(TAG + " getCurrentUser failed: " + "User not logged in");
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // Cache hit: the callback runs immediately on the calling thread, and no request or
        // MRGSSocial update is made.
        if (currentUser != null) {
            callback.onSuccess(currentUser);
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // isLoggedIn has just seen a non-null token, so getUserId is called here without a null
        // check.
        final String userId = token.getUserId();
        UserRequest userRequest = new UserRequest(TokenUtils.from(token), userId);
        userRequest.execute(new UserRequest.UserRequestCallback() {
            @Override
            public void onError(final MRGSError error) {
                MRGSLog.d(TAG + " getCurrentUser failed: " + error);
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onSuccess(final MRGSUser userInfo) {
                MRGSLog.d(TAG + " getCurrentUser success: " + userInfo);
                // Cached before notifying, so later calls skip the request; this is the only place
                // the cache is written.
                currentUser = userInfo;

                // Runs inside the request callback, before the UI-thread success callback is
                // queued.
                sendUserInfoToMRGS(currentUser);
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(userInfo);
                    }
                });
            }
        });
    }

    /**
     * Merges the user's bundle, tagged "facebook", with the auth info bundle and passes it to
     * MRGSSocial.setUserInfo. On a shared key the auth value wins, because putAll overwrites. If
     * the token has disappeared in the meantime, nothing is sent and no error is raised.
     */
    private void sendUserInfoToMRGS(MRGSUser userInfo) {
        MRGSLog.function();
        final MRGSAuthInfo authInfo = getAuthInfo();
        if (authInfo != null) {
            final Bundle info = userInfo.toBundle("facebook");
            info.putAll(authInfo.toBundle());
            MRGSSocial.setUserInfo(info);
            MRGSLog.d(TAG + "sendUserInfoToMRGS completed");
        }
    }

    @Override
    public void getFriends(final ru.pelraro.mrgservice.social.MRGSSocial.FriendsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // Adapter whose only job is to move the request's outcome onto the UI thread; the friends
        // list is passed through unchanged.
        FriendsRequest.FriendsRequestCallback friendsCallback = new FriendsRequest.FriendsRequestCallback() {
            @Override
            public void onError(final MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onSuccess(final List<MRGSUser> friends) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(friends);
                    }
                });
            }
        };

        AccessToken token = AccessToken.getCurrentAccessToken();
        FriendsRequest friendsRequest = new FriendsRequest(TokenUtils.from(token));
        friendsRequest.execute(friendsCallback);
    }

    @Override
    public void getGameRequests(final ru.pelraro.mrgservice.social.MRGSSocial.GameRequestCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        final AccessToken token = AccessToken.getCurrentAccessToken();
        GameRequests gameRequests = new GameRequests(TokenUtils.from(token));
        // GameRequests reports through the same callback type the caller supplied; it is wrapped
        // here only to switch both outcomes to the UI thread.
        gameRequests.execute(new ru.pelraro.mrgservice.social.MRGSSocial.GameRequestCallback() {
            @Override
            public void onError(final MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onSuccess(final MRGSList requests) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(requests);
                    }
                });
            }
        });
    }

    @Override
    public MRGSAuthenticationNetwork getNetwork() {
        return MRGSAuthenticationNetwork.MRGSAuthenticationNetworkFacebook;
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback) {
        if (!isLoggedIn()) {
            MRGSLog.d("FacebookCloud" + " getCurrentUser failed: " + "User not logged in");
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        Token facebookToken = TokenUtils.from(token);

        // Default-size avatar. The game-login flag comes from the converted Token rather than
        // directly from the SDK token.
        AvatarRequest avatarRequest = new AvatarRequest(user.userId(), facebookToken.isGameLogin());
        getUserAvatar(avatarRequest, callback);
    }

    @Override
    public void getUserWithId(final String userIdentifier, final MRGSAuthentication.UserCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "Not logged in"));
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Looks up an arbitrary user id with the current token; unlike getCurrentUser, nothing is
        // cached or sent to MRGSSocial.
        UserRequest userRequest = new UserRequest(TokenUtils.from(accessToken), userIdentifier);
        userRequest.execute(new UserRequest.UserRequestCallback() {
            @Override
            public void onError(final MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onSuccess(final MRGSUser userInfo) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(userInfo);
                    }
                });
            }
        });
    }

    @Override
    public void getUsersWithId(final List<String> userIds, final ru.pelraro.mrgservice.social.MRGSSocial.FriendsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "Not logged in"));
            return;
        }
        // Resolves ids only against the friends list. Ids that are not friends are silently
        // dropped, the result keeps the friends' order, and each friend is tested with a linear
        // contains scan. Example: userIds [b, x] with friends [a, b, c] gives [b]. The callback
        // runs on whatever thread getFriends answers on, which is the UI thread for request
        // results.
        getFriends(new ru.pelraro.mrgservice.social.MRGSSocial.FriendsCallback() {
            @Override
            public void onSuccess(final List<MRGSUser> friends) {
                // The initial capacity is only a hint; the result is shorter whenever requested
                // ids are not among the friends.
                List<MRGSUser> users = new ArrayList<>(userIds.size());

                for (MRGSUser user : friends) {
                    if (userIds.contains(user.userId())) {
                        users.add(user);
                    }
                }
                callback.onSuccess(users);
            }

            @Override
            public void onError(final MRGSError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * True only when a token exists and its isExpired() is false.
     */
    @Override
    public boolean isLoggedIn() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    @Override
    public void login(MRGSLoginCallback callback) {
        MRGSLog.function();
        // Both login entry points go through loginWithScopes; this one passes an immutable empty
        // list.
        List<String> permissions = Collections.emptyList();
        loginWithScopes(permissions, callback);
    }

    @Override
    public void loginWithScopes(List<String> scopes, final MRGSLoginCallback callback) {
        MRGSLog.function();

        // Each failed attempt raises currentTry. The loop ends once CloudGameLoginHandler.isRunningInCloud() is true. After the
        // third failure the method returns with error 54 and does not fetch the user.
        while (!CloudGameLoginHandler.isRunningInCloud() && currentTry < MAX_TRY) {
            try {
                // The timeout grows linearly with the failure count: 60 s on the first attempt,
                // then 120 s, then 180 s.
                int timeout = DEFAULT_TIMEOUT_IN_SEC + currentTry * DEFAULT_TIMEOUT_IN_SEC;
                // Initialised with the application context, so no activity is needed for this
                // step.
                CloudGameLoginHandler.init(MRGService.getAppContext(), timeout);
            } catch (FacebookException e) {
                currentTry++;
                if (currentTry >= MAX_TRY) {
                    MRGSLog.d(TAG + " login failed: " + e);
                    // Reset so that the next login call starts again from a 60 s timeout and three
                    // fresh attempts.
                    currentTry = 0;
                    MRGSError error = new MRGSError(ERROR_AUTH, e.getMessage());
                    if (callback != null)
                        callback.onError(error);
                    return;
                } else {
                    MRGSLog.d(TAG + " login failed, step: " + currentTry);
                    MRGSLog.d(TAG + " login failed: " + e);
                }
            }
        }
        // все прошло успешно. В любом случае пытаемся получить пользователя.
        // Если не получилось, то вызывем колбак с полученной ошибкой.
        final UserInfoInterceptor interceptor = new UserInfoInterceptor(callback, getAuthInfo());
        // Auth info is captured before the user request starts, so the interceptor's credentials
        // carry the token state seen at this point. If a user is already cached, login completes
        // without a network call.
        getCurrentUser(interceptor);
    }

    @Override
    public void logout() {
        // Only logs; the SDK token, the cached currentUser and the retry counter are all left as
        // they are.
        MRGSLog.d(TAG + " logout not supported.");
    }

    @Override
    public void sendGameRequest(String message, String to, boolean awayUsers, final ru.pelraro.mrgservice.social.MRGSSocial.GameRequestResultCallback callback) {
        // Delegates with no suggested recipients.
        sendGameRequest(message, to, awayUsers, Collections.<String>emptyList(), callback);
    }

    @Override
    public void setOnExternalLogoutCallback(MRGSAuthentication.ExternalLogoutCallback callback) {
        // The given callback is discarded and never stored.
        MRGSLog.d(TAG + " setOnExternalLogoutCallback not supported.");
    }

    @Override
    public void sendGameRequest(String message, String to, boolean awayUsers, List<String> suggestions, final ru.pelraro.mrgservice.social.MRGSSocial.GameRequestResultCallback callback) {
        // A live activity is needed to host the dialog; without one the call fails at once with
        // ERROR_DEVELOPER. This method does not check isLoggedIn.
        Activity currentActivity = MRGService.instance().getCurrentActivity();
        if (currentActivity == null) {
            if (callback != null) {
                callback.onError(new MRGSError(ERROR_DEVELOPER, "No activity attached"));
            }
            return;
        }

        FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> dialog;
        // Declared as FacebookDialogBase, which supplies the registerCallback and show calls used
        // below.
        dialog = new GameRequestDialog(currentActivity);

        // Outcomes are delivered without a move to the UI thread. Success passes result.getRequestRecipients(),
        // cancel gives error 51, and an SDK error gives error 56 with its message.
        dialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (callback != null) {
                    callback.onSuccess(result.getRequestRecipients());
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onError(new MRGSError(ERROR_USER_CANCELED, "User cancel"));
                }
            }

            @Override
            public void onError(FacebookException e) {
                MRGSLog.d("FriendFinderDialog error: " + e);
                String errorMessage = e.getMessage();
                if (callback != null) {
                    callback.onError(new MRGSError(ERROR_DEVELOPER, errorMessage));
                }
            }
        });

        // When awayUsers is true the dialog targets people who do not use the app (APP_NON_USERS);
        // when false it targets existing app users. The action type is always INVITE.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setTo(to)
                .setActionType(GameRequestContent.ActionType.INVITE)
                .setSuggestions(suggestions)
                .setFilters(awayUsers ?
                        GameRequestContent.Filters.APP_NON_USERS
                        : GameRequestContent.Filters.APP_USERS)
                .build();

        // The outcome arrives later, through the callback registered above, not from this call.
        dialog.show(content);
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> consumer) {
        MRGSLog.function();
        Preconditions.checkNotNull(consumer, "callback cannot be null.");

        // Answers synchronously on the caller's thread with exactly one non-null argument: the
        // info, or ERROR_NOT_LOGGED_IN when no token exists. An expired token still yields info
        // here.
        MRGSAuthInfo authInfo = getAuthInfo();
        if (authInfo != null) {
            consumer.accept(authInfo, null);
        } else {
            MRGSLog.d(TAG + " getCurrentUser failed: " + "User not logged in");
            consumer.accept(null, new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
        }
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback, int width, int height) {
        if (!isLoggedIn()) {
            MRGSLog.d(TAG + " getCurrentUser failed: " + "User not logged in");
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        Token facebookToken = TokenUtils.from(token);

        // Sized variant of the avatar request; width and height are passed on without any checks
        // here.
        AvatarRequest avatarRequest = new AvatarRequest(user.userId(), width, height, facebookToken.isGameLogin());
        getUserAvatar(avatarRequest, callback);
    }

    /**
     * Shared by both public avatar overloads: runs the prepared request and forwards the bitmap or
     * the error on the UI thread.
     */
    private void getUserAvatar(AvatarRequest avatarRequest, final MRGSAvatarCallback callback) {
        avatarRequest.execute(new MRGSAvatarCallback() {
            @Override
            public void onError(final MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onSuccess(final Bitmap avatar) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(avatar);
                    }
                });
            }
        });
    }

    @Override
    public void deleteGameRequest(String gameRequestId, final ru.pelraro.mrgservice.social.MRGSSocial.GameRequestDeleteCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Deletes by request id using the current token; the success callback carries no data.
        DeleteGameRequest deleteGameRequest = new DeleteGameRequest(TokenUtils.from(token), gameRequestId);
        deleteGameRequest.execute(new ru.pelraro.mrgservice.social.MRGSSocial.GameRequestDeleteCallback() {
            @Override
            public void onError(final MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onSuccess() {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        });
    }
}
