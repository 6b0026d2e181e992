/*
 * Implements My.Games sign-in through one lazily created singleton that holds the token and the
 * user, mirroring both into encrypted storages keyed by encryptString so a later start restores
 * the session. login opens a Custom Tab or WebView flow; LoginInterceptor stores the returned
 * token and fetches the user, then UserInterceptor saves the user, reports it to MRGSSocial and
 * completes the caller on the UI thread. refreshToken queues concurrent callers so only one
 * refresh request is in flight, and RefreshTokenCallback stores the new token or, on any failure
 * but no connection, clears the session and raises the external-logout callback, deferring it
 * until one is set.
 */
package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.AuthInfoStorage;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSSocial;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.UserStorage;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.internal.AuthInfoUtils;
import ru.pelraro.mrgservice.internal.Utility;
import ru.pelraro.mrgservice.internal.utils.Consumers;
import ru.pelraro.mrgservice.internal.utils.Preconditions;
import ru.pelraro.mrgservice.mygames.request.RefreshTokenRequest;
import ru.pelraro.mrgservice.mygames.request.UserRequest;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;
import ru.pelraro.mrgservice.utils.optional.Optional;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NOT_LOGGED_IN;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NO_CONNECTION;

/**
 * A class for work with My.Games authentication
 */
public class MRGSMyGames implements MRGSAuthentication {
    private final static String SDK_NAME = "MyGames";

    /**
     * Volatile so the double-checked locking in createInstance hands other threads a fully
     * constructed object.
     */
    private static volatile MRGSMyGames instance = null;

    /**
     * Creates the instance of MRGSMyGames if it does not exist yet
     */
    @NonNull
    public static MRGSMyGames createInstance(
            @NonNull String appId,
            @NonNull String clientId,
            @NonNull String encryptString) {
        // Later calls return the existing instance and ignore their arguments, so the first appId,
        // clientId and encryptString are kept. The outer check skips the lock once the instance
        // exists; the inner one stops two threads that both saw null from each constructing one.
        if (instance == null) {
            synchronized (MRGSMyGames.class) {
                if (instance == null) {
                    instance = new MRGSMyGames(appId,
                            clientId,
                            encryptString);
                }
            }
        }
        return instance;
    }

    /**
     * field with SDK application identifier
     */
    final private String appId;

    /**
     * field with SDK client identifier
     */
    final private String clientId;
    /**
     * шифр для хранилищ пользователя и токена
     */
    private final String encryptString;
    /**
     * обработчик коллбэка, вызываемый при разлогине пользователя извне
     */
    private Optional<ExternalLogoutCallback> externalLogoutCallback = Optional.empty();
    /**
     * если callback не был установлен и произошел logout
     * то что бы совсем его не забыть помечаем что logout имел место то и кидаем коллбек
     * когда он будет установлен
     */
    private boolean pendingExternalLogout;

    /**
     * флаг локализации; при включении используется язык устройства, по умолчанию выключен
     */
    private boolean isLocalizationEnabled = false;

    /**
     * Маркер(токен, аккаунта) для отправки запросов на сервер
     */
    private Optional<MRGSAuthInfo> authInfoOptional;

    /**
     * Содержит данные об аккаунте пользователя
     */
    private Optional<MRGSUser> userOptional;

    /**
     * Список обработчиков обновления токена
     */
    private final List<BiConsumer<MRGSAuthInfo, MRGSError>> authInfoCallbacks = new ArrayList<>();

    /**
     * Restores the user and token from storage; a restored session with a non-empty access token
     * triggers a refresh with an empty callback, which only sends a request when AuthInfoUtils
     * judges the token almost expired.
     */
    private MRGSMyGames(@NonNull String appId,
                        @NonNull String clientId,
                        @NonNull String encryptString) {
        this.appId = appId;
        this.clientId = clientId;
        this.encryptString = encryptString;
        userOptional = loadUser();
        authInfoOptional = loadToken();
        if (isLoggedIn()) {
            refreshToken(Consumers.emptyBiConsumer());
        }
    }

    /**
     * Logs an error rather than throwing when createInstance has not run, so callers must handle
     * null.
     */
    @Nullable
    public static MRGSMyGames getInstance() {
        if (instance == null) {
            MRGSLog.error("MRGSMyGames not initialized!!!");
        }
        return instance;
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    /**
     * Updates memory and the encrypted user storage together so that the next constructor's
     * loadUser sees the same user.
     */
    private void setUser(@NonNull MRGSUser user) {
        userOptional = Optional.of(user);
        UserStorage.createMyGamesStorage(encryptString).save(user);
    }

    private void resetUser() {
        userOptional = Optional.empty();
        UserStorage.createMyGamesStorage(encryptString).clear();
    }

    private Optional<MRGSUser> loadUser() {
        return UserStorage.createMyGamesStorage(encryptString).load();
    }

    /**
     * Updates memory and the encrypted token storage together so that the next constructor's
     * loadToken sees the same token.
     */
    private void setToken(MRGSAuthInfo authInfo) {
        authInfoOptional = Optional.of(authInfo);
        AuthInfoStorage.createMyGamesStorage(encryptString).save(authInfo);
    }

    private void resetToken() {
        authInfoOptional = Optional.empty();
        AuthInfoStorage.createMyGamesStorage(encryptString).clear();
    }

    private Optional<MRGSAuthInfo> loadToken() {
        return AuthInfoStorage.createMyGamesStorage(encryptString).load();
    }

    /**
     * Returns null when localization is off or the device language is empty. Otherwise it builds a
     * language_REGION tag by upper-casing the language, e.g. "ru" gives "ru_RU"; "en" is mapped to
     * "en_US" instead of "en_EN".
     */
    @Nullable
    private String getLocale() {
        if (!isLocalizationEnabled) {
            return null;
        }
        String deviceLang = MRGSDevice.instance().getLanguage();
        if (MRGSStringUtils.isEmpty(deviceLang)) {
            return null;
        }
        if (deviceLang.equals("en")) {
            return "en_US";
        }
        return deviceLang + "_" + deviceLang.toUpperCase();
    }

    /**
     * Sends a query to My.Games server to get a user data
     *
     * @param token    OAuth token
     * @param callback a callback handler with data or error
     */
    private void fetchUser(final String token, final UserCallback callback) {
        // The result goes to callback; the login path passes a UserInterceptor here, which
        // finishes the login.
        UserRequest request = new UserRequest(appId, token);
        request.getUser(callback);
    }

    /**
     * Login to My.Games
     *
     * @param callback a callback handler with data or error
     */
    @Override
    public void login(final MRGSLoginCallback callback) {
        // Fails at once with ERROR_DEVELOPER when no activity is current. Custom Tabs are used
        // when supported, a WebView otherwise; both wrap the caller's callback in LoginInterceptor
        // so the token and user are stored before the caller hears of success.
        Activity activity = MRGService.instance().getCurrentActivity();
        if (activity == null) {
            callback.onError(new MRGSError(ERROR_DEVELOPER, "No activity attached"));
        } else if (Utility.isCustomTabSupported(activity)) {
            MyGamesLoginController.loginInChromeTabs(activity, appId, clientId, getLocale(), new LoginInterceptor(callback));
        } else {
            MyGamesLoginController.loginInWebView(activity, appId, clientId, getLocale(), new LoginInterceptor(callback));
        }
    }

    @Override
    public void loginWithScopes(List<String> scopes, MRGSLoginCallback callback) {
        // The scopes are ignored; the My.Games flow always runs as a plain login.
        login(callback);
    }

    /**
     * Logout from My.Games
     */
    @Override
    public void logout() {
        // Clears token and user in memory and storage; unlike a failed refresh it does not fire
        // the external-logout callback.
        authInfoOptional = Optional.empty();
        resetToken();
        resetUser();
    }

    /**
     * Current user login status
     *
     * @return true if the user is verified, false otherwise
     */
    @Override
    public boolean isLoggedIn() {
        // A stored token whose access token is empty counts as logged out.
        return authInfoOptional.isPresent() &&
                !MRGSStringUtils.isEmpty(authInfoOptional.get().accessToken());
    }

    @Override
    public void getCurrentUser(UserCallback callback) {
        // Both failures use ERROR_NOT_LOGGED_IN: no token at all, or a token whose user is not
        // stored yet, as while the user fetch of a login is still pending.
        if (!isLoggedIn()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }
        if (!userOptional.isPresent()) {
            callback.onError(new MRGSError(ERROR_NOT_LOGGED_IN, "User logged but data is null"));
            return;
        }
        callback.onSuccess(userOptional.get());
    }

    @Override
    public void setOnExternalLogoutCallback(ExternalLogoutCallback callback) {
        // A logout that happened before any callback was set is delivered once here, synchronously
        // on the caller's thread, and the pending flag is cleared.
        externalLogoutCallback = Optional.of(callback);
        if (pendingExternalLogout) {
            callback.onUserLogout(getNetwork());
            pendingExternalLogout = false;
        }
    }

    /**
     * With a callback set, the notice is posted to the UI thread; without one it is remembered in
     * pendingExternalLogout for setOnExternalLogoutCallback.
     */
    private void notifyAboutLogout() {
        if (externalLogoutCallback.isPresent()) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    externalLogoutCallback.get().onUserLogout(getNetwork());
                }
            });
        } else {
            pendingExternalLogout = true;
        }
    }

    /**
     * Enables or disables localization
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setLocalisationEnabled(boolean enable) {
        isLocalizationEnabled = enable;
    }

    /**
     * Returns an authentication network.
     */
    @Override
    public MRGSAuthenticationNetwork getNetwork() {
        return MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames;
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback) {
        // Passes a zero size; the four-argument version always fails with ERROR_DEVELOPER.
        getUserAvatar(user, callback, 0, 0);
    }

    @Override
    public MRGSAuthInfo getAuthInfo() {
        // Returns the cached token without refreshing; null when logged out.
        return authInfoOptional.orElse(null);
    }

    @Override
    public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        MRGSLog.function();
        // Unlike the synchronous getter, this refreshes first when the token is almost expired and
        // otherwise answers at once with the current token.
        Preconditions.checkNotNull(callback, "callback cannot be null.");
        refreshToken(callback);
    }

    /**
     * это фиктивная реализация, так как у мигеймс нет аватарок,
     * поэтому метод остается только как заглушка
     */
    @Override
    public void getUserAvatar(MRGSUser user, final MRGSAvatarCallback callback, int width, int height) {
        callback.onError(new MRGSError(ERROR_DEVELOPER, "Avatar not supported for MyGames login"));
    }

    private void refreshToken(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
        // Three outcomes: no token answers at once with ERROR_NOT_LOGGED_IN; a token not yet
        // almost expired answers at once on the calling thread; otherwise the callback is queued
        // and answered later on the UI thread by notifyRefreshToken.
        MRGSAuthInfo authInfo = authInfoOptional.orElse(null);
        if (authInfo == null) {
            MRGSLog.d("MRGSMyGames skip refresh token cause: the user is logout");
            callback.accept(null, new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
            return;
        }

        if (!AuthInfoUtils.isAlmostExpired(authInfo)) {
            MRGSLog.d("MRGSMyGames skip refresh token, cause: Auth data is up-to-date.");
            callback.accept(authInfo, null);
            return;
        }

        boolean isNeedToSendRequest;
        // Only the caller that finds the queue empty sends the request; later callers join the
        // queue while it is pending. Adding under the same lock notifyRefreshToken uses to drain
        // means a callback is either answered by the pending response or starts a new request.
        synchronized (authInfoCallbacks) {
            isNeedToSendRequest = authInfoCallbacks.isEmpty();
            authInfoCallbacks.add(callback);
        }

        if (!isNeedToSendRequest) {
            return;
        }

        // The refresh request sends the stored tokenSecret, not the access token.
        RefreshTokenRequest request = new RefreshTokenRequest(appId, authInfo.tokenSecret());
        request.getToken(new RefreshTokenCallback());
    }

    private void sendUserInfoToMRGS(MRGSUser user) {
        // Merges the user bundle with the current token bundle, so a token must be stored first;
        // on the login path LoginInterceptor calls setToken before the user fetch.
        Bundle bundle = user.toBundle("mygames");
        bundle.putAll(authInfoOptional.get().toBundle());
        MRGSSocial.setUserInfo(bundle);
    }

    private void notifyRefreshToken(@Nullable final MRGSAuthInfo authInfo, @Nullable final MRGSError error) {
        List<BiConsumer<MRGSAuthInfo, MRGSError>> callbacks;
        synchronized (authInfoCallbacks) {
            // Copying and clearing in one locked step answers each queued callback once, and any
            // refreshToken call after this starts a fresh request.
            callbacks = new ArrayList<>(authInfoCallbacks);
            authInfoCallbacks.clear();

            for (final BiConsumer<MRGSAuthInfo, MRGSError> callback : callbacks) {
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(authInfo, error);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------//
    //----------------------- Inner classes --------------------------------//
    //----------------------------------------------------------------------//

    /**
     * Обработчик результата логина
     *
     * Отслеживает результат логина, при удачном результате запрашивает данные об аккаунте.
     * После получения данных проставляет в {@link MRGSCredentials#setUser(MRGSUser)} данные об
     * аккаунте. Отсылает данные об аккаунте в {@link MRGSSocial}. Вызывает коллбак дальше по
     * стеку.
     */
    private class LoginInterceptor implements MRGSLoginCallback {
        private final MRGSLoginCallback callback;

        LoginInterceptor(MRGSLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(final MRGSCredentials credentials) {
            MRGSLog.vp("MRGSMyGames login success");
            MRGSSocial.onLogin("mygames");
            // The token is saved before the user fetch so UserInterceptor can clear it if the
            // fetch fails; the interceptor also keeps the token for the final credentials.
            UserInterceptor interceptor = new UserInterceptor(callback, credentials.getAuthInfo());
            setToken(credentials.getAuthInfo());
            fetchUser(credentials.getAuthInfo().accessToken(), interceptor);
        }

        @Override
        public void onError(final MRGSError error) {
            MRGSLog.vp("MRGSMyGames login error: " + error.toString());
            // Login errors pass through unchanged, moved to the UI thread.
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * Second stage of login: combines the fetched user with the token from LoginInterceptor into
     * MRGSCredentials for the caller.
     */
    private class UserInterceptor implements UserCallback {
        private final MRGSLoginCallback callback;
        private final MRGSAuthInfo authInfo;

        UserInterceptor(MRGSLoginCallback callback, MRGSAuthInfo authInfo) {
            this.callback = callback;
            this.authInfo = authInfo;
        }

        @Override
        public void onSuccess(final MRGSUser user) {
            MRGSLog.vp("MRGSMyGames fetch user info success");
            final MRGSCredentials credentials = new MRGSCredentials(getNetwork());
            credentials.setAuthInfo(authInfo);
            credentials.setUserId(user.userId());
            credentials.setUser(user);

            // Reported to MRGSSocial on the current thread, while the user is saved on the UI
            // thread right before the caller is told of success.
            sendUserInfoToMRGS(user);

            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    setUser(credentials.getUser());
                    callback.onSuccess(credentials);
                }
            });
        }

        @Override
        public void onError(final MRGSError error) {
            MRGSLog.vp("MRGSMyGames fetch user info error: " + error.toString());
            // The login fails, so the token saved for the user request goes too.
            resetToken();
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    private class RefreshTokenCallback implements MRGSLoginCallback {

        @Override
        public void onSuccess(final MRGSCredentials credentials) {
            MRGSLog.vp("MRGSMyGames refresh token success");
            // A user in the refresh response replaces the stored one; without one the previous
            // user stays.
            setToken(credentials.getAuthInfo());
            if (credentials.getUser() != null) {
                setUser(credentials.getUser());
            }

            // Waiting callbacks get the token as read back from storage state, or ERROR_API if
            // none is held.
            MRGSAuthInfo authInfo = authInfoOptional.orElse(null);
            MRGSError error = authInfo == null ? new MRGSError(ERROR_API, "Unknown error") : null;

            notifyRefreshToken(authInfo, error);
        }

        @Override
        public void onError(MRGSError error) {
            MRGSLog.vp("MRGSMyGames refresh token error: " + error.toString());

            // a network failure (57) keeps the session, any other error logs the user out
            if (error.getErrorCode() != ERROR_NO_CONNECTION) {
                // Token and user are cleared before the logout notice and before waiting callbacks
                // hear the error, so each of them sees the logged-out state.
                resetToken();
                resetUser();

                notifyAboutLogout();
            }

            // Waiting callers get the error in both cases, including no connection, where the
            // session is kept.
            notifyRefreshToken(null, error);
        }
    }
}
