/*
 * Provides login, logout, user fetch and token refresh for Amazon through the Login with Amazon
 * library, behind the MRGSAuthentication interface. createInstance builds one shared instance. Its
 * constructor registers authorizeListener on a RequestContext, loads any saved token and refreshes
 * it if it is still valid. loginWithScopes starts authorization, and the listener saves the token,
 * then fetches the user through UserCallbackInterceptor, which hands credentials to the login
 * callback on the UI thread. refreshToken queues callbacks so concurrent requests share one
 * getToken call. A failed refresh clears the token and signals an external logout, which is held
 * back until a logout callback is set.
 */
package ru.pelraro.mrgservice.amazon;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.AuthInfoStorage;
import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSSocial;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.internal.AuthInfoUtils;
import ru.pelraro.mrgservice.internal.utils.Consumers;
import ru.pelraro.mrgservice.internal.utils.Preconditions;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;
import ru.pelraro.mrgservice.utils.optional.Optional;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NOT_LOGGED_IN;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_USER_CANCELED;

public class MRGSAmazon implements MRGSAuthentication {

  private static volatile MRGSAmazon instance;

  /**
   * Passed to AuthInfoStorage.createAmazonStorage on every load, save and clear.
   */
  private final String encryptString;
  /**
   * Assigned only in loginWithScopes, so authorize results go to the most recent login callback.
   */
  private Optional<MRGSLoginCallback> loginCallbackOptional = Optional.empty();
  private Optional<ExternalLogoutCallback> externalLogoutCallback = Optional.empty();
  /**
   * Records a logout that happened while no external callback was set, so
   * setOnExternalLogoutCallback can deliver it later.
   */
  private boolean pendingExternalLogout;
  /**
   * Callbacks waiting on a refresh. A non-empty list means a getToken call is in flight. Access is
   * guarded by this list's own monitor.
   */
  private final List<BiConsumer<MRGSAuthInfo, MRGSError>> authInfoCallbacks = new ArrayList<>();

  /**
   * Empty when logged out. setToken fills it and resetToken empties it.
   */
  @NonNull private Optional<MRGSAuthInfo> authInfoOptional;

  private final AuthorizeListener authorizeListener = new AuthorizeListener() {
    @Override
    public void onSuccess(AuthorizeResult result) {
      // The token is stored before the user fetch because sendUserInfoToMRGS in the interceptor
      // reads the current auth info.
      MRGSAuthInfo authInfo = authInfoFromAuthorizeResult(result);
      setToken(authInfo);
      MRGSSocial.onLogin("amazon");
      if (loginCallbackOptional.isPresent()) {
        getCurrentUser(new UserCallbackInterceptor(loginCallbackOptional.get(), authInfo));
      }
    }

    @Override
    public void onError(final AuthError ae) {
      if (loginCallbackOptional.isPresent()) {
        // Delivered on the UI thread, with the AuthError type value used as the MRGSError code.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
          @Override
          public void run() {
            loginCallbackOptional.get().onError(new MRGSError(ae.getType().value(), ae.getMessage()));
          }
        });
      }
    }

    @Override
    public void onCancel(AuthCancellation authCancellation) {
      if (loginCallbackOptional.isPresent()) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
          @Override
          public void run() {
            loginCallbackOptional.get().onError(new MRGSError(ERROR_USER_CANCELED, "User canceled login"));
          }
        });
      }
    }
  };

  private final RequestContext requestContext;
  private final Set<String> scopes;

  private MRGSAuthInfo authInfoFromAuthorizeResult(AuthorizeResult result) {
    // Expiry is not read from the result; it is fixed at MRGS.timeUnix() plus 3600. The refresh
    // field is left empty.
    long expiresAt = MRGS.timeUnix() + TimeUnit.HOURS.toSeconds(1);
    return new MRGSAuthInfo(getNetwork(), result.getAccessToken(), "", expiresAt);
  }

  @NonNull
  public static MRGSAmazon createInstance(String encryptString) {

    // Later calls return the first instance and ignore their argument.
    if (instance == null) {
      synchronized (MRGSAmazon.class) {
        if (instance == null) {
          instance = new MRGSAmazon(encryptString);
        }
      }
    }
    return instance;
  }

  @Nullable
  public static MRGSAmazon getInstance() {
    // Logs an error and returns null if createInstance has not run.
    if (instance == null) {
      MRGSLog.error("MRGSAmazon not initialized!!!" );
    }
    return instance;
  }

  private MRGSAmazon(String encryptString) {
    this.encryptString = encryptString;
    this.scopes = new HashSet<>();
    // Default scopes. Scopes from later logins are added to this set and never removed, and the
    // HashSet drops duplicates.
    scopes.addAll(Arrays.asList("profile",  "postal_code"));
    requestContext = RequestContext.create(MRGService.getAppContext());
    requestContext.registerListener(authorizeListener);
    authInfoOptional = loadToken();
    // Refreshes only a stored, unexpired token; refreshToken itself calls the server only when the
    // token is almost expired.
    if (isLoggedIn()) {
      tryUpdateToken();
    }
  }

  /**
   * Converts each scope name to a Scope in the collection's iteration order.
   */
  private Scope[] getScopes(Collection<String> src) {
    Scope[] scopes = new Scope[src.size()];
    int index = 0;
    for (String scope : src) {
      scopes[index] = new Scope(scope);
      index++;
    }

    return scopes;
  }

  @Override
  public MRGSAuthInfo getAuthInfo() {
    return authInfoOptional.isPresent() ? authInfoOptional.get() : null;
  }

  @NonNull
  private Optional<MRGSAuthInfo> loadToken() {
    AuthInfoStorage storage = AuthInfoStorage.createAmazonStorage(encryptString);
    return storage.load();
  }

  /**
   * Calls the external callback at once if one is set; otherwise it marks the logout as pending.
   */
  private void notifyAboutLogout() {
    if (externalLogoutCallback.isPresent()) {
      externalLogoutCallback.get().onUserLogout(getNetwork());
    } else {
      pendingExternalLogout = true;
    }
  }

  private void notifyRefreshToken(@Nullable final MRGSAuthInfo authInfo, @Nullable final MRGSError error) {
    synchronized (authInfoCallbacks) {
      // The queue is copied and cleared before callbacks run. A callback that requests a new
      // refresh then finds the queue empty and starts a fresh getToken.
      List<BiConsumer<MRGSAuthInfo ,MRGSError>> callbacks = new ArrayList<>(authInfoCallbacks);
      authInfoCallbacks.clear();
      for (BiConsumer<MRGSAuthInfo, MRGSError> callback : callbacks) {
        callback.accept(authInfo, error);
      }
    }
  }

  private void refreshToken(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
    // There are three outcomes: no token gives an immediate not-logged-in error, a token that is
    // not almost expired is returned as is, and only an almost-expired token is queued for a
    // refresh.
    MRGSAuthInfo curAuthInfo = authInfoOptional.orElse(null);
    if (curAuthInfo == null) {
      MRGSLog.d("MRGSAmazon skip refresh token, cause: user is logout.");
      callback.accept(null, new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in"));
      return;
    }
    if (!AuthInfoUtils.isAlmostExpired(curAuthInfo)) {
      MRGSLog.d("MRGSAmazon skip refresh token, cause: Auth data is up-to-date.");
      callback.accept(curAuthInfo, null);
      return;
    }

    boolean isFirstRequest;
    synchronized (authInfoCallbacks) {
      // Only the caller that finds the queue empty starts getToken. If two calls arrive while a
      // refresh is pending, both are added and both receive the same result.
      isFirstRequest = authInfoCallbacks.isEmpty();
      authInfoCallbacks.add(callback);
    }

    if (!isFirstRequest) return;

    Scope[] scopes = getScopes(this.scopes);
    AuthorizationManager.getToken(MRGService.getAppContext(), scopes,
      new Listener<AuthorizeResult, AuthError>() {
        @Override
        public void onSuccess(final AuthorizeResult authorizeResult) {
          // A null access token is handled like a failed refresh: clear the token, signal logout,
          // report an error.
          if (authorizeResult.getAccessToken() != null) {
            MRGSAuthInfo authInfo = authInfoFromAuthorizeResult(authorizeResult);
            setToken(authInfo);
            notifyRefreshToken(authInfo, null);
          } else {
            resetToken();
            notifyAboutLogout();
            MRGSError error = new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in");
            notifyRefreshToken(null, error);
          }
        }

        @Override
        public void onError(AuthError authError) {
          MRGSLog.d("MRGSAmazon#getToken error: " + authError);
          // Any getToken error also clears the saved token and signals logout to every queued
          // caller.
          resetToken();
          notifyAboutLogout();
          MRGSError error = new MRGSError(ERROR_NOT_LOGGED_IN, "User not logged in");
          notifyRefreshToken(null, error);
        }
      });
  }

  private void resetToken() {
    authInfoOptional = Optional.empty();
    AuthInfoStorage storage = AuthInfoStorage.createAmazonStorage(encryptString);
    storage.clear();
  }

  private void sendUserInfoToMRGS(MRGSUser user) {
    Bundle bundle = user.toBundle("amazon");
    // Merges the user fields with the current auth info, which the login path sets before this is
    // reached.
    bundle.putAll(authInfoOptional.get().toBundle());
    MRGSSocial.setUserInfo(bundle);
  }

  private void setToken(MRGSAuthInfo token) {
    authInfoOptional = Optional.of(token);
    AuthInfoStorage storage = AuthInfoStorage.createAmazonStorage(encryptString);
    storage.save(token);
  }

  @Override
  public void getCurrentUser(final UserCallback callback) {
    // Maps the fetched user into an MRGSUser, setting the username in the second name slot, the
    // id, and the postal code as location. It reports the user to MRGSSocial, then calls back on
    // the UI thread.
    User.fetch(MRGService.getAppContext(), new Listener<User, AuthError>() {
      @Override
      public void onSuccess(User user) {
        String username = user.getUserName();
        user.getUserEmail();
        String userID = user.getUserId();
        String postalCode = user.getUserPostalCode();
        final MRGSUser mrgsUser = new MRGSUser(getNetwork());
        mrgsUser.setName("", username, "", "","");
        mrgsUser.setId(userID);
        mrgsUser.setLocation(postalCode);
        sendUserInfoToMRGS(mrgsUser);
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(mrgsUser);
          }
        });
      }

      @Override
      public void onError(final AuthError authError) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
          @Override
          public void run() {
            callback.onError(new MRGSError(authError.getType().value(),authError.getMessage()));
          }
        });
      }
    });
  }

  @Override
  public MRGSAuthenticationNetwork getNetwork() {
    return MRGSAuthenticationNetwork.MRGSAuthenticationNetworkAmazon;
  }

  @Override
  public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback) {
    getUserAvatar(user, callback, 0, 0);
  }

  @Override
  public boolean isLoggedIn() {
    MRGSAuthInfo authInfo = authInfoOptional.orElse(null);
    // Logged in requires saved auth info that AuthInfoUtils does not consider expired.
    return authInfo != null && !AuthInfoUtils.isExpired(authInfo);
  }

  @Override
  public void login(MRGSLoginCallback loginCallback) {
    loginWithScopes(Collections.<String>emptyList(), loginCallback);
  }

  @Override
  public void loginWithScopes(List<String> scopes, MRGSLoginCallback loginCallback) {
    // A null list adds nothing. Added scopes stay in effect for every later login and refresh.
    if (scopes != null) {
      this.scopes.addAll(scopes);
    }
    this.loginCallbackOptional = Optional.of(loginCallback);
    Scope[] scopesArr = getScopes(this.scopes);
    AuthorizeRequest authRequest = new AuthorizeRequest.Builder(requestContext)
      .addScopes(scopesArr)
      .build();
    // The result arrives at authorizeListener, which the constructor registered on requestContext.
    AuthorizationManager.authorize(authRequest);
  }

  @Override
  public void logout() {
    AuthorizationManager.signOut(MRGService.getAppContext(), new Listener<Void, AuthError>() {
      @Override
      public void onSuccess(Void aVoid) {
        // The token is cleared only after a successful sign-out. No caller callback is invoked and
        // no external logout is signalled.
        resetToken();
      }

      @Override
      public void onError(AuthError ae) {
        // On failure the error is only logged and the saved token stays in place.
        MRGSLog.error("MRGSAmazon error logout" + ae);
      }
    });
  }

  @Override
  public void setOnExternalLogoutCallback(ExternalLogoutCallback cb) {
    this.externalLogoutCallback = Optional.of(cb);
    // A pending logout is delivered once, on the calling thread, as soon as a callback is set.
    if (pendingExternalLogout) {
      cb.onUserLogout(getNetwork());
      pendingExternalLogout = false;
    }
  }

  @Deprecated
  public void tryUpdateToken() {
    // Runs a refresh and discards its result.
    refreshToken(Consumers.emptyBiConsumer());
  }

  @Override
  public void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> callback) {
    MRGSLog.function();
    Preconditions.checkNotNull(callback, "callback cannot be null.");
    refreshToken(callback);
  }

  @Override
  public void getUserAvatar(MRGSUser user, MRGSAvatarCallback callback, int width, int height) {
    // Avatars are always reported as unsupported, whatever size is requested.
    callback.onError(new MRGSError(ERROR_DEVELOPER, "Avatar not supported for Amazon login"));
  }

  public static String getSdkName() {
    return "Amazon";
  }

  /**
   * Wraps a login callback. It turns the fetched user plus the auth info captured at login into
   * MRGSCredentials, sends the user info to MRGSSocial, and passes the result or error on the UI
   * thread.
   */
  private class UserCallbackInterceptor implements UserCallback {

    private final MRGSLoginCallback callback;
    private final MRGSAuthInfo authInfo;

    UserCallbackInterceptor(MRGSLoginCallback callback, MRGSAuthInfo token) {
      this.callback = callback;
      this.authInfo = token;
    }

    @Override
    public void onSuccess(MRGSUser user) {
      final MRGSCredentials credentials = new MRGSCredentials(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkAmazon);
      credentials.setAuthInfo(authInfo);
      credentials.setUserId(user.userId());
      credentials.setUser(user);
      sendUserInfoToMRGS(user);
      MRGSThreadUtil.invokeInUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(credentials);
        }
      });
    }

    @Override
    public void onError(final MRGSError error) {
      MRGSThreadUtil.invokeInUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onError(error);
        }
      });
    }
  }
}
