/*
 * setUp starts the game, keeps its activity and queues the player reply, whose icon URL points at
 * the local server; games.api.url sends the web calls there. signIn answers the sign-in screen,
 * which was started for a result, with RESULT_OK and a token, waits for the credentials and only
 * then fetches the leaderboards object. Tests that touch leaderBoards must therefore sign in
 * first, or fetch it themselves as the no-sign-in test does. Score replies are built from PAGE,
 * with one item per page plus a next-page token.
 */
package ru.pelraro.mrgservice.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.games.MRGSLeaderBoards;
import ru.pelraro.mrgservice.games.MRGSScore;
import ru.pelraro.mrgservice.googlegames.GoogleGamesUser;
import ru.pelraro.mrgservice.googlegames.MRGSGoogleGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play Games through the example game: the sign-in screen's result, handed to the game, signs the
 * player in; the player, leaderboards and scores come from the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleGamesSignInTest {
    private static final String SCORES = "/games/v1/leaderboards/lb1/scores";
    /**
     * Arguments in order are the display score, display rank, numeric rank, raw value and the
     * suffix of nextPageToken. For example, format(PAGE, "1,000", "1", 1, 1000, 1) gives one item
     * of 1000 points at rank 1 with the token next1.
     */
    private static final String PAGE = "{\"items\":[{\"formattedScore\":\"%s\",\"formattedScoreRank\":\"%s\",\"scoreRank\":%s,\"scoreValue\":%s}],"
            + "\"nextPageToken\":\"next%s\"}";

    private TestServer server;
    private Activity game;
    private MRGSGoogleGames googleGames;
    private MRGSLeaderBoards leaderBoards;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.reply("/games/v1/players/me", 200, "{\"playerId\":\"p1\",\"displayName\":\"Player One\",\"iconImageUrl\":\"" + server.url + "p1.png\"}");
        System.setProperty("games.api.url", server.url);
        // The activity is kept because the sign-in and leaderboard screens are started for a
        // result from it, and tests read them from its shadow.
        game = TestGame.start(server.url).get();
        googleGames = MRGSGoogleGames.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInGivesThePlayer() throws Exception {
        MRGSCredentials credentials = signIn();

        assertEquals(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkGoogleGames, credentials.getSocialId());
        // The user id is p1 from the players reply, not the g1 that the sign-in result carried.
        assertEquals("p1", credentials.getUserId());
        assertEquals("Player One", credentials.getUser().fullName());
        assertEquals("g-token", credentials.getAuthInfo().accessToken());
        assertEquals("Bearer g-token", server.requests("/games/v1/players/me").get(0).authorization);
    }

    @Test
    public void listOfLeaderboards() throws Exception {
        server.reply("/games/v1/leaderboards", 200, "{\"items\":[{\"id\":\"lb1\"},{\"id\":\"lb2\"}]}");
        signIn();
        Callbacks list = new Callbacks();

        leaderBoards.getList(false, list.as(MRGSLeaderBoards.MRGSLeaderboardListCallback.class));

        List<MRGSLeaderBoards.MRGSLeaderboard> found = list.value();
        assertEquals("lb2", found.get(1).leaderboardId());
    }

    @Test
    public void topAndPlayerCenteredScoresAndTheNextPage() throws Exception {
        // Replies in turn: the first page goes to getTopScores and the second to getMoreScores,
        // whose request must carry next1 from the first page.
        server.reply(SCORES, 200, String.format(PAGE, "1,000", "1", 1, 1000, 1)).reply(SCORES, 200, String.format(PAGE, "900", "2", 2, 900, 2));
        server.reply("/games/v1/leaderboards/lb1/window", 200, String.format(PAGE, "500", "7", 7, 500, 3));
        signIn();
        Callbacks top = new Callbacks();
        Callbacks more = new Callbacks();
        Callbacks centered = new Callbacks();

        // Arguments 2, 0 and 1 become timeSpan=2, collection=0 and maxResults=1 in the query
        // checked below.
        leaderBoards.getTopScores("lb1", 2, 0, 1, false, top.as(MRGSLeaderBoards.MRGSGetScoreListCallback.class));
        MRGSScore first = top.<List<MRGSScore>>value().get(0);
        leaderBoards.getMoreScores("lb1", 1, 0, more.as(MRGSLeaderBoards.MRGSGetScoreListCallback.class));
        MRGSScore second = more.<List<MRGSScore>>value().get(0);
        // Player-centered scores come from the window path, which answers with rank 7.
        leaderBoards.getPlayerCenteredScores("lb1", 2, 0, 1, false, centered.as(MRGSLeaderBoards.MRGSGetScoreListCallback.class));

        assertEquals("1,000", first.displayScore());
        assertEquals(1000, first.rawScore());
        // The score items carry no player, yet the test expects them to be tied to the signed-in
        // p1.
        assertEquals("p1", first.player().userId());
        assertEquals(2, second.rank());
        assertTrue(server.requests(SCORES).get(1).query.endsWith("pageToken=next1"));
        assertEquals("timeSpan=2&collection=0&maxResults=1", server.requests(SCORES).get(0).query);
        assertEquals(7, centered.<List<MRGSScore>>value().get(0).rank());
    }

    @Test
    public void currentPlayerScore() throws Exception {
        server.reply(SCORES + "/me", 200, "{\"formattedScore\":\"42\",\"formattedScoreRank\":\"3\",\"scoreRank\":3,\"scoreValue\":42}");
        signIn();
        Callbacks score = new Callbacks();

        leaderBoards.getCurrentPlayerScore("lb1", 2, 0, score.as(MRGSLeaderBoards.MRGSGetScoreCallback.class));

        assertEquals("3", score.<MRGSScore>value().displayRank());
    }

    @Test
    public void submitScore() throws Exception {
        server.reply(SCORES, 200, "{}");
        signIn();
        Callbacks submitted = new Callbacks();

        leaderBoards.submitScore("lb1", 500, submitted.as(MRGSLeaderBoards.MRGSSubmitScoreCallback.class));

        // The callback's second argument is the submitted score, as a long.
        assertEquals(500L, submitted.values()[1]);
        // The score goes out as a POST with the value in the query, not in the body.
        assertEquals("POST", server.await(SCORES, 1).method);
        assertEquals("score=500", server.requests(SCORES).get(0).query);
    }

    @Test
    public void showOneAndAllLeaderboards() throws Exception {
        signIn();
        Callbacks one = new Callbacks();
        Callbacks all = new Callbacks();

        leaderBoards.show("lb1", one.as(MRGSLeaderBoards.MRGSShowLeaderboardCallback.class));
        // Waits for each show callback before reading the started screen from the game's shadow.
        one.values();
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        leaderBoards.showAll(all.as(MRGSLeaderBoards.MRGSShowLeaderboardCallback.class));
        all.values();

        // The single-leaderboard screen is started with request code 2 and carries the id as the
        // leaderboardId extra.
        assertEquals(2, shown.requestCode);
        assertEquals("lb1", shown.intent.getStringExtra("leaderboardId"));
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void avatarOfAPlayerWithOnlyAnIconIsTheIcon() throws Exception {
        server.reply("/p1.png", 200, "picture");
        MRGSUser player = signIn().getUser();
        Callbacks avatar = new Callbacks();

        googleGames.getUserAvatar(player, avatar.as(MRGSAvatarCallback.class));

        assertNotNull(avatar.<Bitmap>value());
    }

    @Test
    public void avatarComesAfterAGarbageCollectionDuringItsLoad() throws Exception {
        server.reply("/p1.png", 200, "picture");
        MRGSUser player = signIn().getUser();
        Callbacks avatar = new Callbacks();

        googleGames.getUserAvatar(player, avatar.as(MRGSAvatarCallback.class));
        // A collection runs while the avatar load is pending; the test expects the callback to
        // arrive anyway.
        System.gc();

        assertNotNull(avatar.<Bitmap>value());
    }

    @Test
    public void avatarThatFailsToLoadGivesTheError() throws Exception {
        GoogleGamesUser player = (GoogleGamesUser) signIn().getUser();
        Callbacks avatar = new Callbacks();

        // No reply is queued for p1.png here, so the image request gets the server's 404 and the
        // test expects error 55.
        player.loadAvatar(0, 0, avatar.as(GoogleGamesUser.LoadAvatarCallback.class));

        assertEquals(55, avatar.error().getErrorCode());
    }

    @Test
    public void leaderboardsWithoutSignInGiveTheError() throws Exception {
        // Fetched without signIn, so both calls below run for a player who is not signed in, and
        // both are expected to fail with 53.
        leaderBoards = googleGames.getLeaderBoards();
        Callbacks list = new Callbacks();
        Callbacks all = new Callbacks();

        leaderBoards.getList(false, list.as(MRGSLeaderBoards.MRGSLeaderboardListCallback.class));
        leaderBoards.showAll(all.as(MRGSLeaderBoards.MRGSShowLeaderboardCallback.class));

        assertEquals(53, list.error().getErrorCode());
        assertEquals(53, all.error().getErrorCode());
    }

    @Test
    public void moreScoresWithoutAFirstPageGiveTheError() throws Exception {
        signIn();
        Callbacks more = new Callbacks();

        // A next page is asked for before any first page, so there is no page token; the test
        // expects error 56 and no request at all.
        leaderBoards.getMoreScores("lb1", 5, 0, more.as(MRGSLeaderBoards.MRGSGetScoreListCallback.class));

        assertEquals(56, more.error().getErrorCode());
        assertTrue(server.requests(SCORES).isEmpty());
    }

    private MRGSCredentials signIn() throws Exception {
        Callbacks login = new Callbacks();
        googleGames.login(login.as(MRGSLoginCallback.class));
        // login starts the sign-in screen for a result from the game activity; giving its result
        // back below completes the login.
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();

        // The result carries id g1 and id_token g-token; the token then authorises the calls to
        // the local server.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("id_token", "g-token"));
        MRGSCredentials credentials = login.value();
        // Fetched after the login completes; the field stays null in tests that never call signIn
        // or fetch it themselves.
        leaderBoards = googleGames.getLeaderBoards();
        return credentials;
    }
}
