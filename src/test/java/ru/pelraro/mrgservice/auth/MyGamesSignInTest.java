package ru.pelraro.mrgservice.auth;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.AuthInfoStorage;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.R;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.internal.mygames.MyGamesUtils;
import ru.pelraro.mrgservice.mygames.BillingUtils;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with MyGames through the example game: the login page's redirect, handed to the page's
 * web client, ends the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesSignInTest {
    private static final String USER = "/pub/mygamesuser.php";
    private static final String REFRESH = "/pub/mygamesauth.php";

    private TestServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.reply(USER, 200, "{\"user_id\":42,\"profile_fields\":{\"nickname\":\"ann\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"gender\":\"m\"}}");
        game = TestGame.start(server.url).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInSavesTheTokenAndUserAndMakesThemCurrent() throws Exception {
        MRGSCredentials credentials = signIn(3600).get();

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames, credentials.getSocialId());
        assertEquals("42", credentials.getUserId());
        assertEquals("Ann Lee", credentials.getUser().fullName());
        assertEquals("token", credentials.getAuthInfo().accessToken());
        assertEquals("token", server.requests(USER).get(0).query.replaceAll(".*access_token=", ""));
        assertEquals("42", MRGSUsers.instance().getCurrentUserId());
        assertEquals("42", MyGamesUtils.retrieveUserId());
        assertEquals("token", BillingUtils.retrieveMyGamesAuthToken());

        // a restart finds the stored user and token
        TestGame.start(server.url);
        AtomicReference<String> user = new AtomicReference<>();
        MRGSMyGames.getInstance().getCurrentUser(callback(u -> user.set(u.nick())));
        assertEquals("ann", user.get());
        assertEquals("refresh", MRGSMyGames.getInstance().getAuthInfo().tokenSecret());
    }

    @Test
    public void loginPageAsksForTheClientInTheConfigLanguage() throws Exception {
        server.reply("/api/example-app/config/", 200, "{\"action\":\"config\",\"response\":{\"mygamesLocale\":1}}");
        game = TestGame.start(server.url).get();
        TestGame.await(() -> MRGSRemoteConfig.getInstance().hasConfig());

        Uri page = Uri.parse(openLoginPage(new ArrayList<>()).getLastLoadedUrl());
        assertEquals("example-client", page.getQueryParameter("client_id"));
        assertEquals("en_US", page.getQueryParameter("lang"));
    }

    @Test
    public void callersWaitingForOneRefreshAllGetItsToken() throws Exception {
        server.reply(REFRESH, 200, "{\"access_token\":\"new\",\"refresh_token\":\"refresh2\",\"expires_in\":3600}");
        signIn(60).get();
        List<MRGSAuthInfo> got = new ArrayList<>();

        MRGSMyGames.getInstance().getAuthInfo((info, error) -> got.add(info));
        MRGSMyGames.getInstance().getAuthInfo((info, error) -> got.add(info));
        TestGame.await(() -> got.size() == 2);

        assertEquals("new", got.get(0).accessToken());
        assertEquals("new", got.get(1).accessToken());
        assertEquals(1, server.requests(REFRESH).size());
        assertTrue(server.requests(REFRESH).get(0).query.endsWith("mrgs_id=example-app&refresh_token=refresh"));
    }

    @Test
    public void failedRefreshLogsOutAndTellsTheGame() throws Exception {
        server.reply(REFRESH, 200, "{\"error\":\"invalid_grant\"}");
        signIn(60).get();
        AtomicReference<MRGSAuthenticationNetwork> loggedOut = new AtomicReference<>();
        AtomicReference<MRGSError> failed = new AtomicReference<>();
        MRGSMyGames.getInstance().setOnExternalLogoutCallback(loggedOut::set);

        MRGSMyGames.getInstance().getAuthInfo((info, error) -> failed.set(error));
        TestGame.await(() -> loggedOut.get() != null && failed.get() != null);

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames, loggedOut.get());
        assertEquals(55, failed.get().getErrorCode());
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
    }

    @Test
    public void signOutClearsTheStoredTokenAndUser() throws Exception {
        signIn(3600).get();

        MRGSMyGames.getInstance().logout();

        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
        assertFalse(AuthInfoStorage.createMyGamesStorage(MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS)).load().isPresent());
        assertNull(MyGamesUtils.retrieveUserId());
        AtomicReference<MRGSError> error = new AtomicReference<>();
        MRGSMyGames.getInstance().getCurrentUser(callback(u -> { }, error::set));
        assertEquals(52, error.get().getErrorCode());
    }

    @Test
    public void redirectWithAnErrorEndsTheSignInWithTheApiErrorCode() throws Exception {
        List<Object> result = new ArrayList<>();
        openLoginPage(result);

        redirect("error=access_denied");
        TestGame.await(() -> !result.isEmpty());

        assertEquals(55, ((MRGSError) result.get(0)).getErrorCode());
        assertTrue(server.requests(USER).isEmpty());
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
    }

    private AtomicReference<MRGSCredentials> signIn(int expiresIn) throws Exception {
        List<Object> result = new ArrayList<>();
        String state = Uri.parse(openLoginPage(result).getLastLoadedUrl()).getQueryParameter("state");

        assertTrue(redirect("state=" + state + "&access_token=token&refresh_token=refresh&expires_in=" + expiresIn));
        TestGame.await(() -> !result.isEmpty());
        return new AtomicReference<>((MRGSCredentials) result.get(0));
    }

    /**
     * Starts the sign-in; the login page opens in the dialog's WebView.
     */
    private ShadowWebView openLoginPage(List<Object> result) throws Exception {
        MRGSMyGames.getInstance().login(new ru.pelraro.mrgservice.authentication.MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                result.add(credentials);
            }

            @Override
            public void onError(MRGSError error) {
                result.add(error);
            }
        });
        TestGame.await(() -> game.getFragmentManager().findFragmentByTag("MRGSMyGames") != null);
        return shadowOf(webView());
    }

    private WebView webView() {
        return game.getFragmentManager().findFragmentByTag("MRGSMyGames").getView().findViewById(R.id.webview);
    }

    private boolean redirect(String query) {
        String url = "https://" + server.url.substring("http://".length()) + "pub/mygamesloginsuccess.php?" + query;
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    static ru.pelraro.mrgservice.authentication.MRGSAuthentication.UserCallback callback(
            java.util.function.Consumer<ru.pelraro.mrgservice.MRGSUser> onUser) {
        return callback(onUser, e -> {
            throw new AssertionError(e.getErrorText());
        });
    }

    static ru.pelraro.mrgservice.authentication.MRGSAuthentication.UserCallback callback(
            java.util.function.Consumer<ru.pelraro.mrgservice.MRGSUser> onUser, java.util.function.Consumer<MRGSError> onError) {
        return new ru.pelraro.mrgservice.authentication.MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(ru.pelraro.mrgservice.MRGSUser user) {
                onUser.accept(user);
            }

            @Override
            public void onError(MRGSError error) {
                onError.accept(error);
            }
        };
    }
}
