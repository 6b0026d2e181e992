/*
 * Adapts a user lookup into a login result: FacebookCloud.getCurrentUser reports the current user
 * to it, and it completes the pending MRGSLoginCallback. On success it builds Facebook credentials
 * from the user plus the auth info captured when login began. Both outcomes are posted to the UI
 * thread.
 */
package ru.pelraro.mrgservice.facebook.cloud;

import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UserInfoInterceptor implements MRGSAuthentication.UserCallback {

    private final MRGSLoginCallback callback;
    /**
     * May be null when no token existed at login time; it is passed to setAuthInfo exactly as
     * received.
     */
    private final MRGSAuthInfo authInfo;

    UserInfoInterceptor(MRGSLoginCallback callback, MRGSAuthInfo authInfo) {
        this.callback = callback;
        this.authInfo = authInfo;
    }

    @Override
    public void onError(final MRGSError error) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                // Errors pass through unchanged, so login reports ERROR_NOT_LOGGED_IN or the user
                // request's own error.
                callback.onError(error);
            }
        });
    }

    @Override
    public void onSuccess(final MRGSUser user) {
        // Credentials are assembled on the calling thread; only the callback invocation is posted
        // to the UI thread.
        final MRGSCredentials credentials = new MRGSCredentials(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkFacebook);
        credentials.setAuthInfo(authInfo);
        credentials.setUserId(user.userId());
        credentials.setUser(user);
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(credentials);
            }
        });
    }
}
