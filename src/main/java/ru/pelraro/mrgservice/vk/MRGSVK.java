/*
 * Adapts the VK SDK to the MRGS authentication and social interfaces as a lazily created
 * singleton. The VK access token and the granted permission scopes are kept in memory as optionals
 * and mirrored in persistent storage; both are restored in the constructor and cleared together by
 * logout. Login goes through VkLoginActivity behind a proxy callback that reloads the stored
 * token, fetches the current user, then fetches that user's permissions before reporting success
 * on the UI thread. Most API methods check isLoggedIn first, then run a VK request and turn any
 * failure into an ERROR_API error carrying the exception message. Token expiry from the SDK logs
 * the user out and notifies a registered external-logout callback, or remembers the event until
 * one is registered.
 */
package ru.pelraro.mrgservice.vk;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.internal.utils.Preconditions;
import ru.pelraro.mrgservice.social.MRGSSocial;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;
import ru.pelraro.mrgservice.utils.optional.Optional;
import ru.pelraro.mrgservice.vk.data.ScopesStorage;
import ru.pelraro.mrgservice.vk.data.Utility;
import ru.pelraro.mrgservice.vk.data.VkTokenStorage;
import ru.pelraro.mrgservice.vk.requests.RqAvatar;
import ru.pelraro.mrgservice.vk.requests.RqDeleteGameRequest;
import ru.pelraro.mrgservice.vk.requests.RqFriends;
import ru.pelraro.mrgservice.vk.requests.RqFriendsForGameRequest;
import ru.pelraro.mrgservice.vk.requests.RqGameRequest;
import ru.pelraro.mrgservice.vk.requests.RqGroup;
import ru.pelraro.mrgservice.vk.requests.RqPostOnWall;
import ru.pelraro.mrgservice.vk.requests.RqUsersInfo;
import ru.pelraro.mrgservice.vk.requests.UpdatePermissions;
import ru.pelraro.mrgservice.vk.ui.VkLoginActivity;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NOT_LOGGED_IN;

public class MRGSVK implements MRGSAuthentication, MRGSSocial {
    /**
     * Persists the granted permission list so grantedScopes survives restarts; saved by the
     * permissions proxy and cleared by logout.
     */
    private ScopesStorage scopesStorage;
    /**
     * Persists the VK access token; the static saveAccessToken writes into it and login success
     * reads it back, so this storage is how the new token reaches optionalToken.
     */
    private VkTokenStorage vkTokenStorage;
    /**
     * Tokens expired handler. Calls when access_token has expired
     */
    private final VKTokenExpiredHandler tokenTracker = new VKTokenExpiredHandler() {
        @Override
        public void onTokenExpired() {
            logout();
            notifyExternalLogout();
        }
    };
    /**
     * True when an expiry happened while no external-logout callback was set;
     * setOnExternalLogoutCallback replays it once and resets it.
     */
    private boolean pendingExternalLogout;
    private Optional<ExternalLogoutCallback> externalLogoutCallback = Optional.empty();
    /**
     * Empty when nothing was stored or after logout; a present token may still be invalid, which
     * is why isLoggedIn also checks isValid.
     */
    private Optional<VKAccessToken> optionalToken;
    /**
     * Filled from storage at start and refreshed by MRGSUserPermissionsProxy after each successful
     * user lookup.
     */
    private Optional<List<String>> grantedScopes;

    private static volatile MRGSVK instance;

    /**
     * Storages must exist before the loads below, and the handler is registered before any request
     * so an expiry during the startup lookup is still caught.
     */
    public MRGSVK() {
        this.scopesStorage = new ScopesStorage(MRGService.getAppContext());
        this.vkTokenStorage = new VkTokenStorage(MRGService.getAppContext());

        VK.addTokenExpiredHandler(tokenTracker);
        this.optionalToken = Optional.ofNullable(vkTokenStorage.load());
        this.grantedScopes = Optional.ofNullable(scopesStorage.load());
        // Refreshes the scopes of a restored session in the background; the proxy has no inner
        // callback, so a "not logged in" result on a fresh install is silently dropped.
        getCurrentUser(new MRGSUserPermissionsProxy());
    }

    /**
     * Creates MRGSVK instance
     *
     * @return singleton instance of MRGSVK.
     * @hide
     */
    @NonNull
    public static MRGSVK createInstance() {
        // Double-checked locking: the unlocked check avoids synchronizing on every call, the
        // locked check stops two threads each building an instance, and the volatile field makes
        // the fully built object visible to other threads.
        if (instance == null) {
            synchronized (MRGSVK.class) {
                if (instance == null) {
                    instance = new MRGSVK();
                }
            }
        }
        return instance;
    }

    /**
     * Obtain instance of MRGSVK class
     *
     * @return singleton instance of MRGSVK.
     */
    @Nullable
    public static MRGSVK getInstance() {
        // Never creates the instance; until createInstance has run it logs an error and returns
        // null, so callers must handle null.
        if (instance == null) {
            MRGSLog.error("MRGSVK not initialized!!!");
        }
        return instance;
    }

    /**
     * Returns SDK name
     *
     * @return name of SDK used as API
     */
    public static String getSdkName() {
        return "VKontakte";
    }

    /**
     * Shared by isGroupMember, joinGroup and leaveGroup, which differ only in the RqGroup they
     * build; the login check fails fast without any network call.
     */
    private void executeGroupRequest(RqGroup rqGroup, final MRGSGroupCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        VK.execute(rqGroup, new VKApiCallback<Boolean>() {
            @Override
            public void success(Boolean groupStatus) {
                // The boxed result is unboxed into the primitive onSuccess parameter of
                // MRGSGroupCallback.
                callback.onSuccess(groupStatus);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    /**
     * Notify if user logged out externally
     */
    private void notifyExternalLogout() {
        // Delivers immediately when a listener exists; otherwise the flag defers delivery to the
        // next setOnExternalLogoutCallback call.
        if (externalLogoutCallback.isPresent()) {
            externalLogoutCallback.get().onUserLogout(getNetwork());
        } else {
            pendingExternalLogout = true;
        }
    }

    /**
     * Save auth token of MRGSVK
     *
     * @param token to be saved
     */
    public static void saveAccessToken(@NonNull VKAccessToken token) {
        // Does nothing if the singleton was never created; it only writes storage and leaves
        // optionalToken unchanged until the login proxy reloads it.
        MRGSVK vk = MRGSVK.getInstance();
        if (vk != null) {
            vk.vkTokenStorage.save(token);
        }
    }

    /**
     * Delete game requests
     *
     * @param id game request id
     */
    @Override
    public void deleteGameRequest(final String id, final GameRequestDeleteCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // The numeric response is ignored; any success is reported through the argument-less
        // onSuccess.
        VK.execute(new RqDeleteGameRequest(), new VKApiCallback<Integer>() {
            @Override
            public void success(Integer response) {
                callback.onSuccess();
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public MRGSAuthInfo getAuthInfo() {
        // Returns null with no token, but unlike isLoggedIn it does not check validity, so an
        // expired token still yields auth info here.
        if (!optionalToken.isPresent()) {
            return null;
        }
        MRGSAuthInfo authInfo = Utility.toAuthInfo(optionalToken.get());

        // Scopes are attached only when some have been loaded or fetched; otherwise the auth info
        // carries only what Utility.toAuthInfo derived from the token.
        if (grantedScopes.isPresent()) {
            authInfo.setGrantedScopes(grantedScopes.get());
        }

        return authInfo;
    }

    @Override
    public void getCurrentUser(final UserCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // isLoggedIn has just confirmed the token is present, so get() cannot fail here; the
        // numeric VK user id is turned into the string id getUserWithId expects.
        getUserWithId(String.valueOf(optionalToken.get().getUserId()), callback);
    }

    /**
     * Load the list of friends.
     *
     * @param callback callback for receiving a list of friends.
     */
    @Override
    public void getFriends(final FriendsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        VK.execute(new RqFriends(), new VKApiCallback<List<MRGSUser>>() {
            @Override
            public void success(List<MRGSUser> result) {
                callback.onSuccess(result);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    public void getFriendsForGameRequest(final MRGSUserIdsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // Same flow as getFriendsForInvite; the only difference is the request built by the
        // forRequest factory instead of forInvite.
        VK.execute(RqFriendsForGameRequest.forRequest(), new VKApiCallback<List<Integer>>() {
            @Override
            public void success(List<Integer> ids) {
                callback.onSuccess(ids);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    public void getFriendsForInvite(final MRGSUserIdsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        VK.execute(RqFriendsForGameRequest.forInvite(), new VKApiCallback<List<Integer>>() {
            @Override
            public void success(List<Integer> ids) {
                callback.onSuccess(ids);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    /**
     * NOT SUPPORTED
     */
    @Override
    public void getGameRequests(GameRequestCallback callback) {
        // Answers synchronously with ERROR_DEVELOPER, without checking login or touching the
        // network.
        callback.onError(new MRGSError(ERROR_DEVELOPER, "Not supported in VK"));
    }

    @Override
    public MRGSAuthenticationNetwork getNetwork() {
        return MRGSAuthenticationNetwork.MRGSAuthenticationNetworkVKontakte;
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback) {
        // Delegates to the four-argument overload with a width and height of 0.
        getUserAvatar(user, callback, 0, 0);
    }

    /**
     * @param uid      user identifier.
     * @param callback callback for receiving information about the user.
     */
    @Override
    public void getUserWithId(String uid, final UserCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        VK.execute(new RqUsersInfo(uid), new VKApiCallback<List<MRGSUser>>() {
            @Override
            public void success(List<MRGSUser> users) {
                // A single id was requested, so only the first user of the returned list is passed
                // on.
                callback.onSuccess(users.get(0));
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    /**
     * @param iDs      user ids.
     * @param callback callback for receiving information about the user.
     */
    @Override
    public void getUsersWithId(List<String> iDs, final FriendsCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        VK.execute(new RqUsersInfo(iDs), new VKApiCallback<List<MRGSUser>>() {
            @Override
            public void success(List<MRGSUser> users) {
                callback.onSuccess(users);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    /**
     * Check if current logged user is a member of group with request group id
     *
     * @param groupId  group id.
     * @param callback callback to receive group status.
     */
    public void isGroupMember(String groupId, MRGSGroupCallback callback) {
        final RqGroup rqGroup = RqGroup.isGroupMember(groupId);
        executeGroupRequest(rqGroup, callback);
    }

    @Override
    public boolean isLoggedIn() {
        // Both conditions are required: a stored but expired token counts as logged out while
        // remaining in memory and storage.
        return optionalToken.isPresent() && optionalToken.get().isValid();
    }

    /**
     * Adds the current user as a member of the community.
     *
     * @param groupId  group id.
     * @param callback callback to receive group status.
     */
    public void joinGroup(String groupId, MRGSGroupCallback callback) {
        final RqGroup rqGroup = RqGroup.joinGroup(groupId);
        executeGroupRequest(rqGroup, callback);
    }

    /**
     * Lets the current user leave the group.
     *
     * @param groupId  group id.
     * @param callback callback to receive group status.
     */
    public void leaveGroup(String groupId, MRGSGroupCallback callback) {
        final RqGroup rqGroup = RqGroup.leaveGroup(groupId);
        executeGroupRequest(rqGroup, callback);
    }

    @Override
    public void login(MRGSLoginCallback callback) {
        // An empty scope list is passed, so the login screen receives no extra permissions to
        // request.
        loginWithScopes(Collections.<String>emptyList(), callback);
    }

    @Override
    public void loginWithScopes(List<String> permissions, MRGSLoginCallback callback) {
        // The login UI needs a running activity to start from; without one the call fails at once
        // with ERROR_DEVELOPER.
        Activity activity = MRGService.instance().getCurrentActivity();
        if (activity == null) {
            callback.onError(new MRGSError(ERROR_DEVELOPER, "No activity attached"));
        } else {
            // The proxy updates the token, user and scopes before the caller's callback runs, so
            // the caller sees a fully refreshed state.
            MRGSLoginCallback proxyCallback = new MRGSLoginCallbackProxy(callback);
            VkLoginActivity.start(activity, permissions, proxyCallback);
        }
    }

    @Override
    public void logout() {
        // Clears the SDK session, the in-memory token and scopes, and both storages; the expiry
        // handler reuses this so both paths leave the same empty state.
        VK.logout();

        this.optionalToken = Optional.empty();
        this.grantedScopes = Optional.empty();
        vkTokenStorage.reset();
        scopesStorage.reset();
    }

    /**
     * Post on wall of user
     *
     * @param postData post on wall data
     * @param callback callback to receive post status.
     */
    public void postOnWall(final MRGSVKPostOnWall postData, final MRGSPostOnWallCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        // The integer the request yields is unboxed into MRGSPostOnWallCallback's primitive status
        // parameter.
        VK.execute(new RqPostOnWall(postData), new VKApiCallback<Integer>() {
            @Override
            public void success(Integer response) {
                callback.onSuccess(response);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    @Override
    public void sendGameRequest(String message, String to, boolean awayUsers, GameRequestResultCallback callback) {
        // This overload is unsupported and fails synchronously with ERROR_DEVELOPER; the
        // list-based overload below is the one that sends.
        callback.onError(new MRGSError(ERROR_DEVELOPER, "Not supported in VK"));
    }

    @Override
    public void setOnExternalLogoutCallback(ExternalLogoutCallback callback) {
        // Replacing the listener is allowed; a logout that happened earlier is delivered to the
        // new listener exactly once.
        this.externalLogoutCallback = Optional.of(callback);
        if (pendingExternalLogout) {
            externalLogoutCallback.get().onUserLogout(getNetwork());
            pendingExternalLogout = false;
        }
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback, int width, int height) {
        // The avatar is loaded from the user's avatar URL, and both outcomes are posted to the UI
        // thread so the caller can touch views directly.
        new RqAvatar(user.getAvatarUrl()).execute(new MRGSAvatarCallback() {
            @Override
            public void onError(MRGSError error) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
            }

            @Override
            public void onSuccess(Bitmap avatar) {
                MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(avatar));
            }
        });
    }

    /**
     * Now acceptable only for request with one recipient.
     */
    @Override
    public void sendGameRequest(String text, String type, boolean inviter, final List<String> userIds, final GameRequestResultCallback callback) {
        // Only the first id is used: for userIds ["123", "456"] the request goes to 123, yet
        // onSuccess still reports both ids; an id that is not numeric makes Integer.parseInt throw
        // before any request is sent.
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        VK.execute(new RqGameRequest(Integer.parseInt(userIds.get(0)), text, inviter), new VKApiCallback<Integer>() {
            @Override
            public void success(Integer integer) {
                callback.onSuccess(userIds);
            }

            @Override
            public void fail(@NotNull Exception error) {
                callback.onError(new MRGSError(ERROR_API, error.getMessage()));
            }
        });
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> consumer) {
        // Unlike the no-argument getAuthInfo, this variant rejects an expired token and reports
        // ERROR_NOT_LOGGED_IN through the consumer instead of returning data.
        MRGSLog.function();
        Preconditions.checkNotNull(consumer, "callback cannot be null.");
        VKAccessToken accessToken = optionalToken.orElse(null);
        if (accessToken == null || !accessToken.isValid()) {
            consumer.accept(null, new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
        } else {
            // Reuses getAuthInfo() so the result also carries the granted scopes when known;
            // exactly one of the two consumer arguments is non-null.
            consumer.accept(getAuthInfo(), null);
        }
    }

    /**
     * Receives the membership or join/leave result of the group requests.
     */
    public interface MRGSGroupCallback {
        void onSuccess(boolean isMember);

        void onError(MRGSError error);
    }

    /**
     * Receives the status value returned by the wall post request.
     */
    public interface MRGSPostOnWallCallback {
        void onSuccess(int status);

        void onError(MRGSError error);
    }

    /**
     * Receives numeric VK user ids from the friends-for-request and friends-for-invite lookups.
     */
    public interface MRGSUserIdsCallback {
        void onSuccess(List<Integer> response);

        void onError(MRGSError error);
    }

    /**
     * Wraps a user lookup so a successful lookup also refreshes grantedScopes from an
     * UpdatePermissions request; with a null inner callback it runs as fire-and-forget, as the
     * constructor uses it.
     */
    private class MRGSUserPermissionsProxy implements UserCallback {
        /**
         * proxy callback
         */
        private final @Nullable
        UserCallback callback;

        private MRGSUserPermissionsProxy() {
            this(null);
        }

        /**
         * @param callback optional (can be {@code null})
         */
        private MRGSUserPermissionsProxy(@Nullable UserCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(MRGSError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        /**
         * The user is forwarded only after the permissions request finishes, so callers see
         * up-to-date scopes when onSuccess runs.
         */
        @Override
        public void onSuccess(final MRGSUser user) {
            VK.execute(new UpdatePermissions(user.userId()), new VKApiCallback<List<String>>() {
                @Override
                public void success(List<String> scopes) {
                    // The in-memory value and storage are updated together so a restart restores
                    // the same scopes.
                    grantedScopes = Optional.ofNullable(scopes);
                    scopesStorage.save(scopes);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                }

                @Override
                public void fail(@NotNull Exception error) {
                    // If only the permissions step fails, the whole lookup is reported as
                    // ERROR_API even though the user was fetched, and the previous scopes are
                    // kept.
                    if (callback != null) {
                        callback.onError(new MRGSError(ERROR_API, error.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Data holder handed to RqPostOnWall; as a non-static inner class it can only be created
     * through an existing MRGSVK instance.
     */
    public class MRGSVKPostOnWall {
        private boolean friendsOnly;
        private String message;
        private List<String> photoUris;
        private String userId;

        public String getMessage() {
            return this.message;
        }

        public List<String> getPhotoUris() {
            return this.photoUris;
        }

        public String getUserId() {
            return this.userId;
        }

        public boolean isFriendsOnly() {
            return this.friendsOnly;
        }

        public void setFriendsOnly(boolean friendsOnly) {
            this.friendsOnly = friendsOnly;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPhotoUris(List<String> photoUris) {
            this.photoUris = photoUris;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Login callback proxy
     */
    private class MRGSLoginCallbackProxy implements MRGSLoginCallback {
        private final MRGSLoginCallback callback;

        /**
         * Wraps the caller's callback so the refreshed token, user and scopes are in place before
         * it is called.
         */
        MRGSLoginCallbackProxy(MRGSLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final MRGSError error) {
            // Login errors are posted to the UI thread, matching how success is delivered.
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }

        @Override
        public void onSuccess(final MRGSCredentials credentials) {
            // The token is read back from storage rather than from the credentials; it must be
            // reloaded before getCurrentUser, whose isLoggedIn check would otherwise fail on a
            // first login.
            optionalToken = Optional.ofNullable(vkTokenStorage.load());
            // The nested MRGSUserPermissionsProxy means success reaches the inner callback only
            // after both the user lookup and the permissions refresh have succeeded.
            getCurrentUser(new MRGSUserPermissionsProxy(new UserCallback() {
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
                public void onSuccess(final MRGSUser user) {
                    // Enriches the credentials from the login screen with the fetched user and its
                    // id before handing them back.
                    credentials.setUser(user);
                    credentials.setUserId(user.userId());
                    MRGSAuthInfo info = credentials.getAuthInfo();
                    // Scopes are copied into the auth info only when both exist; the modified info
                    // is stored back into the credentials.
                    if (info != null && grantedScopes.isPresent()) {
                        info.setGrantedScopes(grantedScopes.get());
                        credentials.setAuthInfo(info);
                    }
                    // Success is delivered on the UI thread, because the network callbacks that
                    // lead here may run on another thread.
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(credentials);
                        }
                    });
                }
            }));
        }
    }
}
