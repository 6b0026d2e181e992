/*
 * Tests MRGSVK against a local TestServer that answers the VK API methods. setUp points the
 * vk.api.url property at the server, clears any VK session, starts the example game and sets
 * replies for users.get and account.getAppPermissions. signIn drives the login: vk.login starts
 * VkLoginActivity, that screen starts the VK auth intent for a result, and the test answers it
 * with token vk-token for user 7. Each test then calls API methods through MRGSVK and checks the
 * callback values and the queries the server recorded, read back through query.
 */
package ru.pelraro.mrgservice.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;

import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.social.MRGSSocial;
import ru.pelraro.mrgservice.vk.MRGSVK;
import ru.pelraro.mrgservice.vk.ui.VkLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VK through the example game: the sign-in ends with the result the login screen gets; API methods
 * go to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class VkSignInTest {
    /**
     * Profile of user 7 in the shape of a users.get item; %s is filled with server.url, so
     * photo_400 points at avatar.png on the local server.
     */
    private static final String USER = "{\"id\":7,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"screen_name\":\"ivan\",\"sex\":2,"
            + "\"bdate\":\"1.2.1990\",\"photo_400\":\"%savatar.png\"}";

    private TestServer server;
    private Activity game;
    /**
     * Instance taken in setUp after the game starts; tests that restart the game call
     * MRGSVK.getInstance() again instead of using this field.
     */
    private MRGSVK vk;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Set before the game starts so API method calls go to the local server.
        System.setProperty("vk.api.url", server.url);
        // Drops any session left in the VK SDK by a previous test, so each test begins signed out.
        VK.logout();
        game = TestGame.start(server.url).get();
        vk = MRGSVK.getInstance();
        // users.get answers with user 7, whose avatar URL is formatted with the server's address.
        server.reply("/method/users.get", 200, "{\"response\":[" + String.format(USER, server.url) + "]}");
        // The granted scopes are taken from this reply; the sign-in test expects friends and wall
        // from it.
        server.reply("/method/account.getAppPermissions", 200, "{\"response\":8194}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInGivesTheUserAndTheGrantedScopes() throws Exception {
        MRGSCredentials credentials = signIn();

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkVKontakte, credentials.getSocialId());
        assertEquals("7", credentials.getUserId());
        assertEquals("ivan", credentials.getUser().nick());
        assertEquals("male", credentials.getUser().gender());
        assertEquals("vk-token", credentials.getAuthInfo().accessToken());
        // The granted scopes from the account.getAppPermissions reply are expected in this order.
        assertEquals(Arrays.asList("friends", "wall"), credentials.getAuthInfo().getGrantedScopes());
        Uri usersGet = query("/method/users.get", 0);
        assertEquals("7", usersGet.getQueryParameter("user_ids"));
        // Profiles are requested with exactly these fields, in this order.
        assertEquals("photo_400,screen_name,sex,bdate", usersGet.getQueryParameter("fields"));
        assertEquals("vk-token", usersGet.getQueryParameter("access_token"));
        assertTrue(vk.isLoggedIn());

        // After a restart of the game the calls still go out with the token.
        TestGame.clear(VK.class, "token");
        // After the SDK's token field is cleared, the restarted game must still send calls with
        // the token.
        TestGame.start(server.url);
        Callbacks users = new Callbacks();
        MRGSVK.getInstance().getUsersWithId(Arrays.asList("7"), users.as(MRGSSocial.FriendsCallback.class));
        // The callback's answer is read before the request it caused is checked.
        users.values();
        // The last users.get request is the one made after the restart, since sign-in made the
        // earlier ones.
        int last = server.requests("/method/users.get").size() - 1;
        assertEquals("vk-token", query("/method/users.get", last).getQueryParameter("access_token"));
    }

    @Test
    public void currentUserAndItsAvatar() throws Exception {
        signIn();
        // The reply is set after sign-in; photo_400 of user 7 points at this path.
        server.reply("/avatar.png", 200, "picture");
        Callbacks user = new Callbacks();
        Callbacks avatar = new Callbacks();

        vk.getCurrentUser(user.as(MRGSAuthentication.UserCallback.class));
        MRGSUser current = user.value();
        // getUserAvatar fetches the user's photo_400 URL, and exactly one request for it is
        // expected.
        vk.getUserAvatar(current, avatar.as(MRGSAvatarCallback.class));

        assertEquals("Ivan Petrov", current.fullName());
        assertNotNull(avatar.<Bitmap>value());
        assertEquals(1, server.requests("/avatar.png").size());
    }

    @Test
    public void loginScreenTurnedDuringTheSignInStartsNoSecondLogin() throws Exception {
        Callbacks login = new Callbacks();
        vk.login(login.as(MRGSLoginCallback.class));
        // The login screen is built from the intent that vk.login started on the game.
        ActivityController<VkLoginActivity> loginScreen = Robolectric.buildActivity(VkLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // The VK auth intent the screen starts for a result; the result is later delivered against
        // this intent.
        Intent auth = shadowOf(loginScreen.get()).getNextStartedActivityForResult().intent;

        // Recreating the screen, as a rotation would, must not start the auth flow a second time.
        loginScreen.recreate();

        ShadowActivity.IntentForResult again = shadowOf(loginScreen.get()).getNextStartedActivityForResult();
        // After recreation, a new started-for-result intent is allowed only if it is not
        // VK.ACTION_AUTH.
        assertFalse(again != null && VK.ACTION_AUTH.equals(again.intent.getAction()));
        // The result reaches the recreated screen, matched to the first auth intent, and still
        // completes the login.
        shadowOf(loginScreen.get()).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "7").putExtra("expires_in", "0"));
        assertEquals("vk-token", login.<MRGSCredentials>value().getAuthInfo().accessToken());
    }

    @Test
    public void friendsAndUsersById() throws Exception {
        // Both replies are set before signIn, so the sign-in's own users.get also gets users 3 and
        // 4; requests 1 and 2 below come from getFriends and getUsersWithId.
        server.reply("/method/friends.get", 200, "{\"response\":{\"count\":2,\"items\":[3,4]}}");
        server.reply("/method/users.get", 200, "{\"response\":[{\"id\":3,\"screen_name\":\"three\"},{\"id\":4,\"photo_400\":\"p4\"}]}");
        signIn();
        Callbacks friends = new Callbacks();
        Callbacks users = new Callbacks();

        vk.getFriends(friends.as(MRGSSocial.FriendsCallback.class));
        // getFriends takes the ids from friends.get and then loads their profiles through
        // users.get.
        List<MRGSUser> found = friends.value();
        vk.getUsersWithId(Arrays.asList("3", "4"), users.as(MRGSSocial.FriendsCallback.class));

        assertEquals("three", found.get(0).nick());
        assertEquals("p4", found.get(1).getAvatarUrl());
        // Request 1 is the profile load for friend ids 3 and 4, joined with a comma.
        assertEquals("3,4", query("/method/users.get", 1).getQueryParameter("user_ids"));
        assertEquals("photo_400,screen_name,sex,bdate", query("/method/users.get", 1).getQueryParameter("fields"));
        assertEquals(2, users.<List<MRGSUser>>value().size());
        // getUsersWithId joins its ids the same way, in request 2.
        assertEquals("3,4", query("/method/users.get", 2).getQueryParameter("user_ids"));
    }

    @Test
    public void sendAndDeleteAGameRequest() throws Exception {
        signIn();
        server.reply("/method/apps.sendRequest", 200, "{\"response\":11}");
        server.reply("/method/apps.deleteAppRequests", 200, "{\"response\":1}");
        Callbacks sent = new Callbacks();
        Callbacks deleted = new Callbacks();

        // The callback is expected to give back the list of recipients, here only 12.
        vk.sendGameRequest("Play with me", "request", false, Arrays.asList("12"), sent.as(MRGSSocial.GameRequestResultCallback.class));
        assertEquals(Arrays.asList("12"), sent.value());
        vk.deleteGameRequest("11", deleted.as(MRGSSocial.GameRequestDeleteCallback.class));
        // Only the callback's answer is awaited here; apps.deleteAppRequests must be called
        // exactly once.
        deleted.values();

        // The recipient goes out as user_id, and the message and the type string go out unchanged.
        Uri request = query("/method/apps.sendRequest", 0);
        assertEquals("12", request.getQueryParameter("user_id"));
        assertEquals("Play with me", request.getQueryParameter("text"));
        assertEquals("request", request.getQueryParameter("type"));
        assertEquals(1, server.requests("/method/apps.deleteAppRequests").size());
    }

    @Test
    public void friendsForInvite() throws Exception {
        signIn();
        server.reply("/method/apps.getFriendsList", 200, "{\"response\":{\"count\":2,\"items\":[5,6]}}");
        Callbacks ids = new Callbacks();

        // The ids come from apps.getFriendsList with type invite and are delivered as integers.
        vk.getFriendsForInvite(ids.as(MRGSVK.MRGSUserIdsCallback.class));

        assertEquals(Arrays.asList(5, 6), ids.value());
        assertEquals("invite", query("/method/apps.getFriendsList", 0).getQueryParameter("type"));
    }

    @Test
    public void groupMemberJoinAndLeave() throws Exception {
        signIn();
        server.reply("/method/groups.isMember", 200, "{\"response\":0}");
        server.reply("/method/groups.join", 200, "{\"response\":1}");
        server.reply("/method/groups.leave", 200, "{\"response\":1}");
        Callbacks member = new Callbacks();
        Callbacks joined = new Callbacks();
        Callbacks left = new Callbacks();

        // A response of 0 must give false for membership, and a response of 1 must give true for
        // join and leave.
        vk.isGroupMember("10", member.as(MRGSVK.MRGSGroupCallback.class));
        vk.joinGroup("10", joined.as(MRGSVK.MRGSGroupCallback.class));
        vk.leaveGroup("10", left.as(MRGSVK.MRGSGroupCallback.class));

        assertFalse(member.<Boolean>value());
        assertTrue(joined.<Boolean>value());
        assertTrue(left.<Boolean>value());
        assertEquals("10", query("/method/groups.join", 0).getQueryParameter("group_id"));
    }

    @Test
    public void wallPost() throws Exception {
        signIn();
        server.reply("/method/wall.post", 200, "{\"response\":{\"post_id\":99}}");
        // MRGSVKPostOnWall is an inner class, so it is created through the vk instance.
        MRGSVK.MRGSVKPostOnWall post = vk.new MRGSVKPostOnWall();
        post.setUserId("7");
        post.setMessage("Hello");
        post.setFriendsOnly(true);
        Callbacks posted = new Callbacks();

        // The callback gets the post_id from the reply.
        vk.postOnWall(post, posted.as(MRGSVK.MRGSPostOnWallCallback.class));

        assertEquals(99, (int) posted.<Integer>value());
        Uri request = query("/method/wall.post", 0);
        assertEquals("Hello", request.getQueryParameter("message"));
        // The user id is sent as owner_id, and friendsOnly set to true is sent as 1.
        assertEquals("7", request.getQueryParameter("owner_id"));
        assertEquals("1", request.getQueryParameter("friends_only"));
    }

    @Test
    public void expiredTokenLogsOutAndTellsTheGame() throws Exception {
        signIn();
        // Unlike the error 15 reply in apiErrorGivesTheApiErrorCode, this error is expected to end
        // the session.
        server.reply("/method/friends.get", 200, "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}");
        AtomicReference<MRGSAuthenticationNetwork> loggedOut = new AtomicReference<>();
        vk.setOnExternalLogoutCallback(loggedOut::set);
        Callbacks friends = new Callbacks();

        vk.getFriends(friends.as(MRGSSocial.FriendsCallback.class));

        // The caller gets code 55 at once, while the logout notice may come later, so the test
        // waits for it.
        assertEquals(55, friends.error().getErrorCode());
        TestGame.await(() -> loggedOut.get() != null);
        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkVKontakte, loggedOut.get());
        assertFalse(vk.isLoggedIn());
    }

    @Test
    public void signOutForgetsTheSession() throws Exception {
        signIn();

        vk.logout();
        // Restarting after logout checks that the signed-out state lasts across a restart.
        TestGame.start(server.url);

        assertFalse(MRGSVK.getInstance().isLoggedIn());
        Callbacks friends = new Callbacks();
        MRGSVK.getInstance().getFriends(friends.as(MRGSSocial.FriendsCallback.class));
        // Calls after sign-out fail with code 52.
        assertEquals(52, friends.error().getErrorCode());
    }

    @Test
    public void apiErrorGivesTheApiErrorCode() throws Exception {
        signIn();
        server.reply("/method/groups.isMember", 200, "{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}");
        Callbacks member = new Callbacks();

        vk.isGroupMember("10", member.as(MRGSVK.MRGSGroupCallback.class));

        // An ordinary API error gives code 55 but keeps the user signed in.
        assertEquals(55, member.error().getErrorCode());
        assertTrue(vk.isLoggedIn());
    }

    /**
     * Completes a login the way the VK auth screen would, with token vk-token for user 7 and
     * expires_in 0, and returns the credentials the login callback received.
     */
    private MRGSCredentials signIn() throws Exception {
        Callbacks login = new Callbacks();
        vk.login(login.as(MRGSLoginCallback.class));
        Intent screen = shadowOf(game).getNextStartedActivity();
        Activity loginScreen = Robolectric.buildActivity(VkLoginActivity.class, screen).setup().get();
        Intent auth = shadowOf(loginScreen).getNextStartedActivityForResult().intent;

        // receiveResult is matched to the auth intent the login screen started, so the screen's
        // result handling runs.
        shadowOf(loginScreen).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "7").putExtra("expires_in", "0"));
        return login.value();
    }

    /**
     * Rebuilds a Uri from the recorded raw query so its parameters can be read by name; the host x
     * only makes the string parse.
     */
    private Uri query(String path, int index) {
        return Uri.parse("http://x/?" + server.requests(path).get(index).query);
    }
}
