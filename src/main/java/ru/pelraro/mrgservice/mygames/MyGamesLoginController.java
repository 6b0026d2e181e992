/*
 * Runs an OAuth2 authorization-code login in a web page and turns the final redirect into login
 * credentials. The static entry points pack the app id, client id, locale, source and a
 * ResultReceiver into a Bundle, and open either a custom tab activity or a MyGamesLoginFragment
 * dialog. A controller built from that Bundle supplies the start URL and watches each navigation.
 * When a URL starts with the success redirect, it parses the tokens and checks the state value. It
 * then sends one result to the receiver, which calls the MRGSLoginCallback on the main thread.
 */
package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.internal.Utility;
import ru.pelraro.mrgservice.internal.WebViewController;
import ru.pelraro.mrgservice.internal.WebViewInterface;
import ru.pelraro.mrgservice.mygames.ui.CustomTabMainActivity;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_USER_CANCELED;

public class MyGamesLoginController implements WebViewController {
    private static final String BASE_REDIRECT = "https://%spub/mygamesauth.php?mrgs_id=%s";
    /**
     * Filled with a scheme and the MRGS host; navigations starting with the result are intercepted
     * as the end of the login.
     */
    private static final String BASE_LOGIN_SUCCESS_REDIRECT = "%s://%spub/mygamesloginsuccess.php";

    private static final String CHROME_TABS_SOURCE = "CHROME_CUSTOM_TAB";
    private static final String WEB_VIEW_SOURCE = "WEB_VIEW";

    private static final String MY_GMS_SCHEME_PREFIX = "mygms-";
    private static final String HTTPS_SCHEME = "https";

    /**
     * Appended to the start URL only for the WebView source.
     */
    private static final String EXCLUDED_SOCIALS = "&signup_exclude=fb,g";

    private static final String APP_NAME_KEY = "APP_NAME_KEY";
    private static final String APP_ID_KEY = "APP_ID_KEY";
    private static final String CLIENT_ID_KEY = "CLIENT_ID_KEY";
    private static final String CLIENT_SOURCE_KEY = "CLIENT_SOURCE";
    private static final String STATE_KEY = "STATE_KEY";

    private static final String LOGIN_RESULT_RECEIVER_KEY = "LOGIN_RESULT_RECEIVER_KEY";
    private static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE";
    private static final String LOGIN_ERROR_KEY = "LOGIN_ERROR_KEY";

    private static final String EXTRA_LOCALE = "locale";
    /**
     * The only result code LoginResultReceiver acts on; any other code is ignored.
     */
    private static final int LOGIN_RESULT = 1233123;
    private static final String BASE_URL = "https://account.my.games/oauth2/";

    /**
     * Held weakly so the controller does not keep a dismissed dialog alive; close does nothing
     * once it has been collected.
     */
    private final WeakReference<WebViewInterface> webView;

    private final ResultReceiver resultReceiver;

    private final String clientId;
    private final String appId;
    @Nullable
    private final String appName;
    private final String redirectUrl;
    private final String locale;
    /**
     * A fresh random value for each login, kept across a recreation through the saved state.
     * tryParseResult rejects any redirect whose state differs from it.
     */
    private final String state;

    private final String source;
    private final String loginSuccessRedirect;

    /**
     * Reads the keys written by the static factories or by saveStateToBundle; a missing STATE_KEY
     * means a first launch, so a new random state is drawn.
     */
    public MyGamesLoginController(WebViewInterface webView, Bundle params) {
        this.webView = new WeakReference<>(webView);
        this.resultReceiver = params.getParcelable(LOGIN_RESULT_RECEIVER_KEY);

        clientId = params.getString(CLIENT_ID_KEY);
        appId = params.getString(APP_ID_KEY);
        appName = params.getString(APP_NAME_KEY, null);
        redirectUrl = String.format(BASE_REDIRECT, MRGService.getMRGSHost().getHost(), this.appId);
        locale = params.getString(EXTRA_LOCALE, null);
        source = params.getString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        state = params.getString(STATE_KEY, String.valueOf(MRGS.random(0, Integer.MAX_VALUE)));

        if (WEB_VIEW_SOURCE.equals(source)) {
            loginSuccessRedirect = String.format(BASE_LOGIN_SUCCESS_REDIRECT, HTTPS_SCHEME, MRGService.getMRGSHost().getHost());
        } else {
            String customScheme = MY_GMS_SCHEME_PREFIX + MRGService.getAppContext().getPackageName();
            loginSuccessRedirect = String.format(BASE_LOGIN_SUCCESS_REDIRECT, customScheme, MRGService.getMRGSHost().getHost());
        }
    }

    /**
     * Writes the same keys the constructor reads, including the state, so a recreated controller
     * builds an equal start URL and accepts the redirect for the login already in progress; both
     * redirect URLs are derived again from appId and source.
     */
    @Override
    public void saveStateToBundle(Bundle outState) {
        outState.putString(APP_ID_KEY, appId);
        outState.putString(APP_NAME_KEY, appName);
        outState.putString(CLIENT_ID_KEY, clientId);
        outState.putString(CLIENT_SOURCE_KEY, source);
        outState.putString(EXTRA_LOCALE, locale);
        outState.putString(STATE_KEY, state);
        outState.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
    }

    private void close() {
        WebViewInterface webView = this.webView.get();
        if(webView != null) {
            webView.dismiss();
        }
    }

    /**
     * Starts the custom tab activity with the packed parameters; the result arrives later through
     * the callback, not from this call.
     */
    public static void loginInChromeTabs(@NonNull Activity activity,
                                         @NonNull String appId,
                                         @NonNull String clientId,
                                         @Nullable String locale,
                                         @NonNull MRGSLoginCallback callback) {
        final String appName = MRGSApplication.instance().getApplicationBundleName();
        Intent intent = MyGamesLoginController.createChromeTabsLoginIntent(activity, appId, appName, clientId, locale, callback);
        activity.startActivity(intent);
    }

    @NonNull
    private static Intent createChromeTabsLoginIntent(
            @NonNull Activity activity,
            @NonNull String appId,
            @Nullable String appName,
            @NonNull String clientId,
            @Nullable String locale,
            @NonNull MRGSLoginCallback callback) {
        // The receiver travels inside the Bundle as a Parcelable, which is how the result finds
        // the callback from another component.
        final LoginResultReceiver receiver = new LoginResultReceiver(callback);
        final Bundle params = new Bundle();
        params.putParcelable(MyGamesLoginController.LOGIN_RESULT_RECEIVER_KEY, receiver);
        params.putString(MyGamesLoginController.APP_ID_KEY, appId);
        params.putString(MyGamesLoginController.APP_NAME_KEY, appName);
        params.putString(MyGamesLoginController.CLIENT_ID_KEY, clientId);
        params.putString(MyGamesLoginController.EXTRA_LOCALE, locale);
        // Marking the source as custom tab makes the controller use the custom-scheme success
        // redirect and send support_scheme=1.
        params.putString(MyGamesLoginController.CLIENT_SOURCE_KEY, MyGamesLoginController.CHROME_TABS_SOURCE);

        Intent intent = new Intent(activity, CustomTabMainActivity.class);
        intent.putExtra(CustomTabMainActivity.EXTRA_PARAMS, params);
        return intent;
    }

    /**
     * Shows the login dialog under the tag "MRGSMyGames"; the fragment builds its controller from
     * these arguments when attached.
     */
    public static void loginInWebView(@NonNull Activity activity,
                                      @NonNull String appId,
                                      @NonNull String clientId,
                                      @Nullable String locale,
                                      @NonNull MRGSLoginCallback callback) {
        final String appName = MRGSApplication.instance().getApplicationBundleName();

        MyGamesLoginFragment loginFragment = MyGamesLoginController.createLoginFragment(appId, appName, clientId, locale, callback);
        loginFragment.show(activity.getFragmentManager(), "MRGSMyGames");
    }

    /**
     * Builds the same parameters as the custom tab path but with the WebView source and no state,
     * so the controller draws a fresh one.
     */
    private static MyGamesLoginFragment createLoginFragment(@NonNull String appId,
                                                            @Nullable String appName,
                                                            @NonNull String clientId,
                                                            @Nullable String locale,
                                                            @NonNull MRGSLoginCallback callback) {
        MyGamesLoginFragment loginFragment = new MyGamesLoginFragment();
        LoginResultReceiver receiver = new LoginResultReceiver(callback);
        Bundle args = new Bundle();
        args.putParcelable(LOGIN_RESULT_RECEIVER_KEY, receiver);
        args.putString(APP_ID_KEY, appId);
        args.putString(APP_NAME_KEY, appName);
        args.putString(CLIENT_ID_KEY, clientId);
        args.putString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        args.putString(EXTRA_LOCALE, locale);
        loginFragment.setArguments(args);

        return loginFragment;
    }

    /**
     * Example for the WebView source with client id c1, state 42 and locale ru: BASE_URL +
     * "?client_id=c1&response_type=code&redirect_uri=" + encode(redirectUrl + "&support_scheme=0")
     * + "&state=42&lang=ru&disable_popup=1&signup_exclude=fb,g". Because support_scheme is encoded
     * together with the redirect, it is part of redirect_uri and not a separate parameter.
     */
    private String createUrlPath() {
        String supportScheme = "&support_scheme=";
        supportScheme += CHROME_TABS_SOURCE.equals(source) ? "1" : "0";

        String path = String.format(Locale.US,
                BASE_URL + "?client_id=%s&response_type=code&redirect_uri=%s&state=%s",
                clientId,
                Utility.encodeUrl(redirectUrl + supportScheme),
                state);
        // client_name is URL-encoded; lang is appended as it is.
        if (MRGSStringUtils.isNotEmpty(appName)) {
            path += "&client_name=" + Utility.encodeUrl(appName);
        }
        if (locale != null) {
            path += "&lang=" + locale;
        }
        if (WEB_VIEW_SOURCE.equals(source)) {
            path += "&disable_popup=1";
            path += EXCLUDED_SOCIALS;
        }
        return path;
    }

    /**
     * A null response yields an empty Bundle, which the receiver reports as a user cancellation.
     */
    private void sendLoginResultToReceiver(MRGSAuthInfo response) {
        final Bundle params = new Bundle();
        if (response != null) {
            params.putParcelable(LOGIN_RESPONSE_KEY, response);
        }

        resultReceiver.send(LOGIN_RESULT, params);
    }

    /**
     * Like the overload above, a null error yields an empty Bundle and thus a cancellation at the
     * receiver.
     */
    private void sendLoginResultToReceiver(MRGSError error) {
        final Bundle params = new Bundle();
        if (error != null) {
            params.putParcelable(LOGIN_ERROR_KEY, error);
        }

        resultReceiver.send(LOGIN_RESULT, params);
    }

    /**
     * Reports an ERROR_API failure but does not close the view; the caller must dismiss it.
     */
    void dismissWithError(String message) {
        sendLoginResultToReceiver(new MRGSError(ERROR_API, message));
    }

    /**
     * Only reports a cancellation through the receiver; the caller closes the view itself, as the
     * fragment does on back press.
     */
    @Override
    public void dismiss() {
        sendLoginResultToReceiver(new MRGSError(ERROR_USER_CANCELED, "User canceled login"));
    }

    @Override
    public String getUrl() {
        return createUrlPath();
    }

    /**
     * Checks run in a fixed order: a non-empty error parameter, then the state's presence and
     * match, then access_token, refresh_token and a positive expires_in. The first failure becomes
     * the ParseException message that is forwarded as an ERROR_API error.
     */
    private MRGSAuthInfo tryParseResult(String url) throws ParseException {
        Bundle values = Utility.parseResponseUri(url);

        String error = values.getString("error");
        if (MRGSStringUtils.isNotEmpty(error)) {
            throw new ParseException(error, 0);
        }

        String resultState = values.getString("state");

        if (MRGSStringUtils.isEmpty(resultState)) {
            throw new ParseException("Can not find state in response", 0);
        } else if (!resultState.equals(state)) {
            throw new ParseException(String.format(Locale.US, "State %s does not match original %s", resultState, state), 0);
        }

        String accessToken = values.getString("access_token");
        if (MRGSStringUtils.isEmpty(accessToken)) {
            throw new ParseException("Can not find access token in response", 0);
        }

        String refreshToken = values.getString("refresh_token");
        if (MRGSStringUtils.isEmpty(refreshToken)) {
            throw new ParseException("Can not find refresh token in response", 0);
        }

        // A missing expires_in defaults to "0" and is rejected just below, so the token must
        // always carry a positive lifetime.
        int expiresIn = Integer.parseInt(values.getString("expires_in", "0"));
        if (expiresIn <= 0) {
            throw new ParseException("Can not find expires_in in response", 0);
        }

        // Stores an absolute expiry; for example, expires_in 3600 received at Unix time 1000 gives
        // 4600.
        return new MRGSAuthInfo(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames, accessToken, refreshToken, MRGS.timeUnix() + expiresIn);
    }

    /**
     * Returning true stops the WebView from loading the redirect. Every other URL returns false
     * and loads normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        boolean isOverriding = false;

        // Each matching URL sends exactly one result, success or error, and then closes the view.
        if (url.startsWith(loginSuccessRedirect)) {
            try {
                MRGSAuthInfo authInfo = tryParseResult(url);
                sendLoginResultToReceiver(authInfo);
            } catch (ParseException e) {
                sendLoginResultToReceiver(new MRGSError(ERROR_API, e.getMessage()));
            }
            close();
            isOverriding = true;
        }

        return isOverriding;
    }

    /**
     * Delivers the controller's single result to the login callback.
     */
    private static class LoginResultReceiver extends ResultReceiver {
        private final MRGSLoginCallback callback;

        LoginResultReceiver(MRGSLoginCallback callback) {
            // A main-looper Handler makes onReceiveResult, and so the callback, run on the main
            // thread.
            super(new Handler(Looper.getMainLooper()));
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == LOGIN_RESULT) {
                final MRGSAuthInfo authInfo = resultData.getParcelable(LOGIN_RESPONSE_KEY);
                MRGSCredentials credentials = new MRGSCredentials(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames);
                credentials.setAuthInfo(authInfo);
                if (authInfo != null) {
                    callback.onSuccess(credentials);
                } else {
                    MRGSError error = resultData.getParcelable(LOGIN_ERROR_KEY);
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onError(new MRGSError(ERROR_USER_CANCELED,"User canceled login"));
                    }
                }
            }
        }
    }

}
