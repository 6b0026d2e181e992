/*
 * Each test signs in by having login open the sign-in page and then giving the SDK's
 * WorkflowActivity a redirect that carries the access and refresh tokens. A system property sets
 * the SDK's API address, so profile and token requests reach the local server. Tests read
 * AuthInfoStorage directly to check what the service saved or removed. Token refresh is tested by
 * saving a token that expires in a minute and restarting the game, so that the fresh singletons
 * load it.
 */
package ru.pelraro.mrgservice.auth;

import android.content.Intent;
import android.net.Uri;

import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.AuthInfoStorage;
import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.amazon.MRGSAmazon;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login with Amazon through the example game: the sign-in ends with the redirect handed to the
 * SDK's screen; the profile and token refresh go to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonSignInTest {
    private static final String PROFILE = "/user/profile";
    private static final String TOKEN = "/auth/o2/token";

    private TestServer server;
    private AuthInfoStorage storage;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.reply(PROFILE, 200, "{\"name\":\"Ann Lee\",\"user_id\":\"amzn1\",\"postal_code\":\"12345\"}");
        // Set before the game starts, so the sign-in page and the API calls target the local
        // server.
        System.setProperty("amazon.api.url", server.url);
        // Signs out any session left by an earlier test; the proxy listener just records the
        // result. Clearing LISTENERS removes listeners registered in an earlier test before this
        // one signs in.
        AuthorizationManager.signOut(null, new Callbacks().as(Listener.class));
        RequestContext.LISTENERS.clear();
        TestGame.start(server.url);
        // Opened separately from the service; tests read it to check the token that the service
        // saved or deleted.
        storage = AuthInfoStorage.createAmazonStorage(MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInStoresTheTokenAndFetchesTheUser() throws Exception {
        MRGSCredentials credentials = signIn();

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkAmazon, credentials.getSocialId());
        assertEquals("amzn1", credentials.getUserId());
        assertEquals("12345", credentials.getUser().location());
        assertEquals("amzn-token", credentials.getAuthInfo().accessToken());
        assertEquals("amzn-token", storage.load().get().accessToken());
        // The profile request carries the signed-in token as a Bearer header.
        assertEquals("Bearer amzn-token", server.requests(PROFILE).get(0).authorization);
        assertEquals("amzn1", MRGSUsers.instance().getCurrentUserId());
    }

    @Test
    public void currentUser() throws Exception {
        signIn();
        Callbacks user = new Callbacks();

        MRGSAmazon.getInstance().getCurrentUser(user.as(MRGSAuthentication.UserCallback.class));

        assertEquals("Ann Lee", user.<MRGSUser>value().fullName());
    }

    @Test
    public void tokenCloseToExpiryIsRefreshed() throws Exception {
        server.reply(TOKEN, 200, "{\"access_token\":\"amzn-2\"}");
        restartWithATokenCloseToExpiry();
        AtomicReference<MRGSAuthInfo> info = new AtomicReference<>();

        // The restarted service sends the refresh by itself, without being asked.
        TestGame.await(() -> !server.requests(TOKEN).isEmpty());
        MRGSAmazon.getInstance().getAuthInfo((authInfo, error) -> info.set(authInfo));

        // Waits until the reported token is the refreshed one. The refresh body shows that it used
        // r1, the refresh token from the sign-in redirect.
        TestGame.await(() -> info.get() != null && info.get().accessToken().equals("amzn-2"));
        assertEquals("grant_type=refresh_token&refresh_token=r1", server.requests(TOKEN).get(0).body);
        assertEquals("amzn-2", storage.load().get().accessToken());
    }

    @Test
    public void failedRefreshLogsOutAndTellsTheGameWhenItListens() throws Exception {
        server.reply(TOKEN, 400, "{\"error\":\"invalid_grant\"}");
        restartWithATokenCloseToExpiry();
        // The 400 answer to the refresh is expected to log the player out by itself, before the
        // game has set any logout callback.
        TestGame.await(() -> !MRGSAmazon.getInstance().isLoggedIn());
        AtomicReference<MRGSAuthenticationNetwork> loggedOut = new AtomicReference<>();

        // The looper does not run after this call, so the test expects the earlier logout to be
        // reported during the call itself.
        MRGSAmazon.getInstance().setOnExternalLogoutCallback(loggedOut::set);

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkAmazon, loggedOut.get());
        assertFalse(storage.load().isPresent());
    }

    @Test
    public void signOutClearsTheStoredToken() throws Exception {
        signIn();

        MRGSAmazon.getInstance().logout();

        assertFalse(MRGSAmazon.getInstance().isLoggedIn());
        assertFalse(storage.load().isPresent());
    }

    @Test
    public void avatarIsNotSupported() throws Exception {
        Callbacks avatar = new Callbacks();

        MRGSAmazon.getInstance().getUserAvatar(new MRGSUser(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkAmazon),
                avatar.as(MRGSAvatarCallback.class));

        // The test expects error code 56 for an avatar request, and no sign-in is needed for it.
        assertEquals(56, avatar.error().getErrorCode());
    }

    private MRGSCredentials signIn() throws Exception {
        Callbacks login = new Callbacks();
        MRGSAmazon.getInstance().login(login.as(MRGSLoginCallback.class));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sign-in page must open on the local server with a scope query.
        assertTrue(page.getDataString().startsWith(server.url + "ap/oa?scope="));

        // Simulates the browser returning to the app: the redirect hands access_token amzn-token
        // and refresh_token r1 to the SDK, which completes the pending login.
        Robolectric.buildActivity(WorkflowActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("amzn://ru.pelraro.mrgservice?access_token=amzn-token&refresh_token=r1"))).setup();
        return login.value();
    }

    private void restartWithATokenCloseToExpiry() throws Exception {
        signIn();
        // A token with 60 s left, stored as if it came from an earlier run; after the restart the
        // new service finds it and refreshes it.
        storage.save(new MRGSAuthInfo(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkAmazon, "old", "", MRGS.timeUnix() + 60));
        // As in setUp, the listeners left by the sign-in are dropped before the game is rebuilt.
        RequestContext.LISTENERS.clear();
        TestGame.start(server.url);
    }
}
