/*
 * Runs the MRGSMyGames sign-in end to end in Robolectric against a local TestServer. Each test
 * starts the example game pointed at that server and opens the login page. The page opens in the
 * WebView of a dialog fragment tagged MRGSMyGames, or in CustomTabMainActivity when a custom-tab
 * browser is registered. The test then hands a success or error redirect back to it. On the usual
 * path, signIn calls openLoginPage, reads the page's state parameter from the loaded URL and
 * echoes it in redirect. Later assertions read the stored token, user and refresh behaviour
 * through MRGSMyGames, MRGSUsers, MyGamesUtils and BillingUtils.
 */
package ru.pelraro.mrgservice.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.AuthInfoStorage;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.authentication.R;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;
import ru.pelraro.mrgservice.mygames.BillingUtils;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;
import ru.pelraro.mrgservice.mygames.ui.CustomTabMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with MyGames through the example game: the login page's redirect, handed to the page's
 * web client (or to the custom tab's screen), ends the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesSignInTest {
    /**
     * Server path of the profile request made after a successful redirect; its recorded query is
     * checked for the app id and the access token.
     */
    private static final String USER = "/pub/mygamesuser.php";
    /**
     * Server path of the token refresh; only tests that set a reply on it expect a refresh to go
     * out.
     */
    private static final String REFRESH = "/pub/mygamesauth.php";

    /**
     * A fresh local server for each test, stopped in tearDown so requests recorded by one test
     * never show up in the next.
     */
    private TestServer server;
    /**
     * Activity of the example game that hosts the sign-in fragment; a test that needs another
     * remote config replaces it by restarting the game.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Every test gets this profile reply, so any completed sign-in yields user 42 with
        // nickname ann and names Ann and Lee.
        server.reply(USER, 200, "{\"user_id\":42,\"profile_fields\":{\"nickname\":\"ann\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}}");
        // The game is started with the server URL so its service requests reach the local server;
        // get() yields the started activity.
        game = TestGame.start(server.url).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInSavesTheTokenAndUserAndMakesThemCurrent() throws Exception {
        // An expires_in of 3600 keeps the token fresh, so no refresh is expected while this test
        // runs.
        MRGSCredentials credentials = signIn(3600);

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames, credentials.getSocialId());
        assertEquals("42", credentials.getUserId());
        assertEquals("Ann Lee", credentials.getUser().fullName());
        // The profile reply has no gender field, and the user is expected to report an empty
        // string for it.
        assertEquals("", credentials.getUser().gender());
        assertEquals("token", credentials.getAuthInfo().accessToken());
        // The profile request must end with the app id followed by the token from the redirect.
        assertTrue(server.requests(USER).get(0).query.endsWith("mrgs_id=example-app&access_token=token"));
        assertEquals("42", MRGSUsers.instance().getCurrentUserId());
        assertEquals("42", MyGamesUtils.retrieveUserId());
        assertEquals("token", BillingUtils.retrieveMyGamesAuthToken());

        // a restart finds the stored user and token
        TestGame.start(server.url);
        Callbacks user = new Callbacks();
        MRGSMyGames.getInstance().getCurrentUser(user.as(MRGSAuthentication.UserCallback.class));
        assertEquals("ann", user.<MRGSUser>value().nick());
        // The refresh token from the redirect is read back as tokenSecret after the restart.
        assertEquals("refresh", MRGSMyGames.getInstance().getAuthInfo().tokenSecret());
    }

    @Test
    public void signInInACustomTabEndsWithTheRedirectToTheApp() throws Exception {
        // Registering the browser before login() makes the sign-in start CustomTabMainActivity
        // instead of the dialog fragment.
        installCustomTabBrowser();
        Callbacks login = new Callbacks();

        MRGSMyGames.getInstance().login(login.as(MRGSLoginCallback.class));
        // Robolectric only records the started intent, so the test builds the tab screen itself
        // from it.
        Intent screen = shadowOf(game).getNextStartedActivity();
        ActivityController<CustomTabMainActivity> tabScreen = Robolectric.buildActivity(CustomTabMainActivity.class, screen).setup();
        // The tab screen starts the browser for a result with the login page URL; that URL's state
        // must come back in the redirect.
        Uri page = shadowOf(tabScreen.get()).getNextStartedActivityForResult().intent.getData();
        tabScreen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygms-ru.pelraro.mrgservice://"
                + server.url.substring("http://".length()) + "pub/mygamesloginsuccess.php?state=" + page.getQueryParameter("state")
                + "&access_token=tab&refresh_token=refresh&expires_in=3600")));

        assertEquals("tab", login.<MRGSCredentials>value().getAuthInfo().accessToken());
        // With a custom tab, the redirect_uri the page is opened with must end with
        // support_scheme=1.
        assertTrue(page.getQueryParameter("redirect_uri").endsWith("support_scheme=1"));
        // Taking the redirect finishes the tab screen.
        assertTrue(tabScreen.get().isFinishing());
    }

    @Test
    public void customTabScreenTurnedDuringTheSignInStillTakesTheRedirect() throws Exception {
        installCustomTabBrowser();
        Callbacks login = new Callbacks();

        MRGSMyGames.getInstance().login(login.as(MRGSLoginCallback.class));
        // The tab screen is built from the intent that login() started on the game.
        ActivityController<CustomTabMainActivity> tabScreen = Robolectric.buildActivity(CustomTabMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        Uri page = shadowOf(tabScreen.get()).getNextStartedActivityForResult().intent.getData();
        // recreate() destroys and rebuilds the tab screen as a rotation would; the redirect
        // delivered afterwards must still reach the original login callback.
        tabScreen.recreate();
        tabScreen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygms-ru.pelraro.mrgservice://"
                + server.url.substring("http://".length()) + "pub/mygamesloginsuccess.php?state=" + page.getQueryParameter("state")
                + "&access_token=tab&refresh_token=refresh&expires_in=3600")));

        assertEquals("tab", login.<MRGSCredentials>value().getAuthInfo().accessToken());
    }

    @Test
    public void loginPageAsksForTheClientInTheConfigLanguage() throws Exception {
        // With mygamesLocale set to 1 in the remote config, the login page is expected to ask for
        // en_US.
        server.reply("/api/example-app/config/", 200, "{\"action\":\"config\",\"response\":{\"mygamesLocale\":1}}");
        // The game restarts so this config reply is fetched, and the test waits until
        // MRGSRemoteConfig has it before the login page is built.
        game = TestGame.start(server.url).get();
        TestGame.await(() -> MRGSRemoteConfig.getInstance().hasConfig());

        Uri page = Uri.parse(shadowOf(openLoginPage(new Callbacks())).getLastLoadedUrl());
        assertEquals("example-client", page.getQueryParameter("client_id"));
        assertEquals("en_US", page.getQueryParameter("lang"));
    }

    @Test
    public void callersWaitingForOneRefreshAllGetItsToken() throws Exception {
        // The refresh reply hands out a new access token and a new refresh token.
        server.reply(REFRESH, 200, "{\"access_token\":\"new\",\"refresh_token\":\"refresh2\",\"expires_in\":3600}");
        // The short expires_in of 60, unlike the 3600 used elsewhere, is what makes the following
        // getAuthInfo calls refresh.
        signIn(60);
        // Collects the auth info each caller receives, in callback order.
        List<MRGSAuthInfo> got = new ArrayList<>();

        // Both calls are made back to back, before any refresh answers, so they must share one
        // refresh.
        MRGSMyGames.getInstance().getAuthInfo((info, error) -> got.add(info));
        MRGSMyGames.getInstance().getAuthInfo((info, error) -> got.add(info));
        TestGame.await(() -> got.size() == 2);

        assertEquals("new", got.get(0).accessToken());
        assertEquals("new", got.get(1).accessToken());
        // Only one refresh request reaches the server for both callers.
        assertEquals(1, server.requests(REFRESH).size());
        // The refresh goes out with the app id and the refresh token from the sign-in redirect.
        assertTrue(server.requests(REFRESH).get(0).query.endsWith("mrgs_id=example-app&refresh_token=refresh"));
    }

    @Test
    public void failedRefreshLogsOutAndTellsTheGame() throws Exception {
        // The refresh reply carries an error instead of tokens.
        server.reply(REFRESH, 200, "{\"error\":\"invalid_grant\"}");
        signIn(60);
        AtomicReference<MRGSAuthenticationNetwork> loggedOut = new AtomicReference<>();
        AtomicReference<MRGSError> failed = new AtomicReference<>();
        // The logout notice arrives through this callback, separate from the error given to the
        // getAuthInfo caller.
        MRGSMyGames.getInstance().setOnExternalLogoutCallback(loggedOut::set);

        MRGSMyGames.getInstance().getAuthInfo((info, error) -> failed.set(error));
        // Both callbacks can come later, so the test waits for both before asserting.
        TestGame.await(() -> loggedOut.get() != null && failed.get() != null);

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames, loggedOut.get());
        // A failed refresh reaches the caller as error code 55.
        assertEquals(55, failed.get().getErrorCode());
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
    }

    @Test
    public void signOutClearsTheStoredTokenAndUser() throws Exception {
        signIn(3600);

        // The assertions follow with no wait, so logout() must have cleared the session by the
        // time it returns.
        MRGSMyGames.getInstance().logout();

        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
        // Builds the auth storage with the key MRGSDefine yields and checks that load() finds
        // nothing left in it.
        assertFalse(AuthInfoStorage.createMyGamesStorage(MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS)).load().isPresent());
        assertNull(MyGamesUtils.retrieveUserId());
        Callbacks user = new Callbacks();
        MRGSMyGames.getInstance().getCurrentUser(user.as(MRGSAuthentication.UserCallback.class));
        // With no one signed in, getCurrentUser fails with code 52.
        assertEquals(52, user.error().getErrorCode());
    }

    @Test
    public void redirectWithAnErrorEndsTheSignInWithTheApiErrorCode() throws Exception {
        Callbacks login = new Callbacks();
        openLoginPage(login);

        // This error redirect carries no state, yet it still ends the sign-in.
        redirect("error=access_denied");

        // The login callback gets code 55, no profile request is made, and no session is kept.
        assertEquals(55, login.error().getErrorCode());
        assertTrue(server.requests(USER).isEmpty());
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
    }

    /**
     * A browser with custom tabs, so the sign-in opens in a custom tab.
     */
    private void installCustomTabBrowser() {
        // Robolectric's package manager answers resolve queries only from what is registered here.
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        // A browsable VIEW intent for an http URI resolves to the com.browser package, which makes
        // it the browser the sign-in can open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null)), browser);
        // The same package also resolves the custom tabs service action, which marks that browser
        // as supporting custom tabs.
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "com.browser";
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.browser"), tabs);
    }

    /**
     * Runs a full sign-in in the dialog and returns the credentials the login callback received;
     * expiresIn sets how soon the stored token needs a refresh.
     */
    private MRGSCredentials signIn(int expiresIn) throws Exception {
        Callbacks login = new Callbacks();
        // The state the sign-in put in the login URL must come back in the redirect, so it is
        // copied into the redirect query.
        String state = Uri.parse(shadowOf(openLoginPage(login)).getLastLoadedUrl()).getQueryParameter("state");

        // shouldOverrideUrlLoading returns true when the web client takes over the success
        // redirect instead of letting the WebView load it.
        assertTrue(redirect("state=" + state + "&access_token=token&refresh_token=refresh&expires_in=" + expiresIn));
        return login.value();
    }

    /**
     * Starts the sign-in; the login page opens in the dialog's WebView.
     */
    private WebView openLoginPage(Callbacks login) throws Exception {
        // login() adds a fragment tagged MRGSMyGames to the game's fragment manager; the wait
        // covers the case where it is added later.
        MRGSMyGames.getInstance().login(login.as(MRGSLoginCallback.class));
        TestGame.await(() -> game.getFragmentManager().findFragmentByTag("MRGSMyGames") != null);
        return webView();
    }

    /**
     * Looks the fragment up on every call so the WebView always comes from the current fragment
     * view.
     */
    private WebView webView() {
        return game.getFragmentManager().findFragmentByTag("MRGSMyGames").getView().findViewById(R.id.webview);
    }

    private boolean redirect(String query) {
        String url = "https://" + server.url.substring("http://".length()) + "pub/mygamesloginsuccess.php?" + query;
        // The URL goes straight to the page's web client, as a navigation the WebView reports,
        // instead of being loaded.
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }
}
