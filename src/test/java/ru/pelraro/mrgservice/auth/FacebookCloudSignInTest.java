/*
 * Each test starts the game with the billing property set to facebook-cloud and the Graph address
 * pointed at the local server. It logs in through signIn, which queues the cloud login reply that
 * hands over the token, user id, expiry and permissions. Friends, users, game requests and avatars
 * are answered by replies queued per path. Tests check both the values the callbacks get and the
 * requests the server recorded. tearDown clears the billing property so that later test classes
 * start without it.
 */
package ru.pelraro.mrgservice.auth;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.facebook.Facebook;
import ru.pelraro.mrgservice.facebook.MRGSFacebook;
import ru.pelraro.mrgservice.social.MRGSSocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Facebook in the cloud through the example game started with billing "facebook-cloud": the cloud
 * host (the local server) hands the player's token over; Graph calls go to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookCloudSignInTest {
    private static final String LOGIN = "/cloud/login";

    private TestServer server;
    private Facebook facebook;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.reply("/100", 200, "{\"id\":\"100\",\"name\":\"Fay Book\",\"first_name\":\"Fay\",\"last_name\":\"Book\"}");
        System.setProperty("facebook.graph.url", server.url);
        // Must be in place before TestGame.start builds the game.
        System.setProperty("mrgs.billing", "facebook-cloud");
        // Clears the SDK's current token, which is static and would otherwise carry over from an
        // earlier test.
        AccessToken.setCurrentAccessToken(null);
        // runningInCloud is a static flag of the SDK's handler; resetting it keeps a value set
        // during an earlier test out of this start.
        Field running = CloudGameLoginHandler.class.getDeclaredField("runningInCloud");
        running.setAccessible(true);
        running.setBoolean(null, false);
        TestGame.start(server.url);
        facebook = MRGSFacebook.getInstance();
    }

    @After
    public void tearDown() {
        System.clearProperty("mrgs.billing");
        server.stop();
    }

    @Test
    public void signInTakesTheCloudTokenAndTheGraphUser() throws Exception {
        MRGSCredentials credentials = signIn();

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkFacebook, credentials.getSocialId());
        assertEquals("100", credentials.getUserId());
        assertEquals("Fay Book", credentials.getUser().fullName());
        assertEquals("fb-token", credentials.getAuthInfo().accessToken());
        assertEquals(Arrays.asList("user_friends"), credentials.getAuthInfo().getGrantedScopes());
        // Unix seconds, as the other networks give: an hour from now.
        assertEquals(System.currentTimeMillis() / 1000 + 3600, credentials.getAuthInfo().expirationDate(), 60);
        // Graph requests pass the token in the query, not in a header.
        assertTrue(server.requests("/100").get(0).query.contains("access_token=fb-token"));
        assertEquals("100", MRGSUsers.instance().getCurrentUserId());
    }

    @Test
    public void currentUserIsKeptAfterTheFirstRequest() throws Exception {
        signIn();
        Callbacks user = new Callbacks();

        facebook.getCurrentUser(user.as(MRGSAuthentication.UserCallback.class));

        assertEquals("Fay", user.<MRGSUser>value().firstName());
        // Only the request made during login reached /100, so getCurrentUser answered with the
        // user kept from then.
        assertEquals(1, server.requests("/100").size());
    }

    @Test
    public void friendsAndUsersById() throws Exception {
        server.reply("/me/friends", 200, "{\"data\":[{\"id\":\"2\",\"name\":\"Two\"},{\"id\":\"3\",\"name\":\"Three\"}]}");
        signIn();
        Callbacks friends = new Callbacks();
        Callbacks users = new Callbacks();

        facebook.getFriends(friends.as(MRGSSocial.FriendsCallback.class));
        // Of the ids asked for, only "3" is among the friends the server lists, and "9" has no
        // reply queued; the test expects only that one user back.
        facebook.getUsersWithId(Arrays.asList("3", "9"), users.as(MRGSSocial.FriendsCallback.class));

        assertEquals(2, friends.<List<MRGSUser>>value().size());
        List<MRGSUser> found = users.value();
        assertEquals(1, found.size());
        assertEquals("Three", found.get(0).fullName());
    }

    @Test
    public void sendListAndDeleteGameRequests() throws Exception {
        server.reply("/cloud/game_request", 200, "{\"request_id\":\"r1\",\"to\":[\"2\"]}");
        server.reply("/me/apprequests", 200, "{\"data\":[{\"id\":\"r1\",\"message\":\"Play\"}]}");
        server.reply("/r1", 200, "{\"success\":true}");
        signIn();
        Callbacks sent = new Callbacks();
        Callbacks requests = new Callbacks();
        Callbacks deleted = new Callbacks();

        facebook.sendGameRequest("Play", "2", false, sent.as(MRGSSocial.GameRequestResultCallback.class));
        // The result callback's first argument is the recipient list from the reply's "to" field.
        assertEquals(Arrays.asList("2"), sent.value());
        facebook.getGameRequests(requests.as(MRGSSocial.GameRequestCallback.class));
        MRGSList got = requests.value();
        facebook.deleteGameRequest("r1", deleted.as(MRGSSocial.GameRequestDeleteCallback.class));
        // Waits for the delete callback before checking that the DELETE reached /r1.
        deleted.values();

        assertTrue(server.requests("/cloud/game_request").get(0).body.contains("message=Play"));
        assertEquals("r1", ((MRGSMap) got.get(0)).get("id"));
        assertEquals("DELETE", server.requests("/r1").get(0).method);
    }

    @Test
    public void avatar() throws Exception {
        // The picture reply points back at the local server, so the image download also lands
        // there.
        server.reply("/100/picture", 200, "{\"data\":{\"url\":\"" + server.url + "fb.png\"}}");
        server.reply("/fb.png", 200, "picture");
        MRGSUser user = signIn().getUser();
        Callbacks avatar = new Callbacks();

        facebook.getUserAvatar(user, avatar.as(MRGSAvatarCallback.class), 50, 50);

        assertNotNull(avatar.<Bitmap>value());
        assertTrue(server.requests("/100/picture").get(0).query.contains("width=50"));
    }

    @Test
    public void signOutLeavesTheCloudSession() throws Exception {
        signIn();

        facebook.logout();

        // Logging out does not end the cloud session, so the network still reports the player as
        // logged in.
        assertTrue(facebook.isLoggedIn());
    }

    @Test
    public void loginGivesUpWithTheAuthErrorWhenTheCloudKeepsFailing() throws Exception {
        server.reply(LOGIN, 500, "{}");
        Callbacks login = new Callbacks();
        // Login requests made before this test's call are left out of the count.
        int before = server.requests(LOGIN).size();

        facebook.login(login.as(MRGSLoginCallback.class));

        assertEquals(54, login.error().getErrorCode());
        // Every attempt gets the 500, because the only queued reply stays; the test expects three
        // attempts before error 54 is reported.
        assertEquals(3, server.requests(LOGIN).size() - before);
    }

    private MRGSCredentials signIn() throws Exception {
        // Queued here rather than in setUp, so loginGivesUp can leave a 500 as the only login
        // reply.
        server.reply(LOGIN, 200, "{\"access_token\":\"fb-token\",\"user_id\":\"100\",\"expires_in\":3600,\"permissions\":[\"user_friends\"]}");
        Callbacks login = new Callbacks();
        facebook.login(login.as(MRGSLoginCallback.class));
        return login.value();
    }
}
