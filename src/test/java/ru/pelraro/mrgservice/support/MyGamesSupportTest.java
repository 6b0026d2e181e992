/*
 * Robolectric tests of the MyGames support features through the example game, run against a local
 * TestServer. setUp serves the MyGames user 42, points the support host at the server through a
 * system property, starts the game and registers a delegate. The delegate appends every callback
 * to got in arrival order, and tests read it by index. signIn completes the MyGames web login so
 * that requests carry user 42. openSupport launches the support screen from the intent the game
 * starts and returns its WebView.
 */
package ru.pelraro.mrgservice.support;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MyGames support through the example game: the support screen with the support server's page,
 * and the requests to delete the profile and to cancel that.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesSupportTest {
    private static final String AUTH = "/api/auth";
    private static final String DELETE = "/api/example-app/support/deleteProfile/";
    private static final String CANCEL = "/api/example-app/support/cancelProfileDeletion/";

    private TestServer server;
    private Activity game;
    /**
     * Entries are [message] for a support error, [ticket, error] for a deletion request and
     * [ticketId, error] for a cancellation.
     */
    private final List<Object[]> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // This user reply is what makes the signed-in user id 42.
        server.reply("/pub/mygamesuser.php", 200, "{\"user_id\":42,\"profile_fields\":{\"nickname\":\"ann\"}}");
        // The host is the server URL without its trailing slash.
        System.setProperty("mrgs.support.host", server.url.substring(0, server.url.length() - 1));
        game = TestGame.start(server.url).get();
        MRGSMyComSupport.getMyComSupport().setDelegate(new MRGSMyComSupport.Delegate() {
            @Override
            public void onSupportError(String message) {
                got.add(new Object[]{message});
            }

            @Override
            public void onAccountDeletionRequested(MRGSMyGamesSupportTicket ticket, MRGSError error) {
                got.add(new Object[]{ticket, error});
            }

            @Override
            public void onAccountDeletionCancelled(long ticketId, MRGSError error) {
                got.add(new Object[]{ticketId, error});
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void supportScreenOpensTheServersPageWithTheUsersAuthCode() throws Exception {
        // The auth code the page URL must carry.
        server.reply(AUTH, 200, "{\"code\":\"abc\",\"expires\":600}");
        signIn();
        MyComSupportParams params = new MyComSupportParams();
        params.setCategory("faq");
        params.setText("hello");
        WebView page = openSupport(params);

        JSONObject sent = new JSONObject(server.await(AUTH, 1).body);
        assertEquals("example-app", sent.getString("game_id"));
        assertEquals("hello", sent.getString("text"));
        // The token comes from the redirect that signIn feeds the login page.
        assertEquals("{\"network\":\"mygames\",\"token\":\"token\"}", sent.getJSONArray("credentials").getString(0));
        TestGame.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Without its query, the loaded URL is the auth endpoint on the support host.
        assertEquals(server.url + "api/auth", loaded.buildUpon().clearQuery().toString());
        assertEquals("abc", loaded.getQueryParameter("code"));
        // Category "faq" becomes the redirect "/faq".
        assertEquals("/faq", loaded.getQueryParameter("redirect"));
        assertEquals("android", loaded.getQueryParameter("os"));
    }

    @Test
    public void failedAuthShowsTheErrorDialogWhoseButtonClosesTheScreen() throws Exception {
        server.reply(AUTH, 500, "{}");
        WebView page = openSupport(new MyComSupportParams());

        TestGame.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Fail to load page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the click finish the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((Activity) page.getContext()).isFinishing());
        // A failed auth loads no page at all.
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void attachmentDownloadIsShownThroughBothReceivers() throws Exception {
        server.reply(AUTH, 200, "{\"code\":\"abc\",\"expires\":600}");
        WebView page = openSupport(new MyComSupportParams());

        // A toast is shown when the download starts and another when it completes.
        shadowOf(page).getDownloadListener().onDownloadStart("https://support.example/files/log.txt", "", "", "text/plain", 3);
        TestGame.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Downloading the file…", ShadowToast.getTextOfLatestToast());

        // The enqueued request is found by querying the manager for its id.
        DownloadManager manager = (DownloadManager) page.getContext().getSystemService(Activity.DOWNLOAD_SERVICE);
        android.database.Cursor downloads = manager.query(new DownloadManager.Query());
        downloads.moveToFirst();
        long id = downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        // Only a download marked successful leads to the "Downloaded" toast.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestGame.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Downloaded"));
        assertEquals("Downloaded: log.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenErrorReachesTheGame() throws Exception {
        // Launching the screen without the extras that showSupport adds must fail.
        Activity screen = Robolectric.buildActivity(MyGamesSupportActivity.class,
                new Intent(game, MyGamesSupportActivity.class)).setup().get();

        TestGame.await(() -> !got.isEmpty());
        assertEquals("Extra params is null.", got.get(0)[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletionRequestHandsTheTicketToTheGame() throws Exception {
        // cancel_to is in seconds; the ticket turns 1600 into 1600000 milliseconds.
        server.reply(DELETE, 200, "{\"action\":\"support_deleteProfile\",\"response\":"
                + "{\"ticket\":{\"id\":7,\"mask\":\"DEL-7\",\"dateline\":1500,\"cancel_to\":1600}}}");
        signIn();

        MRGSMyComSupport.getMyComSupport().requestAccountDeletion();
        TestGame.await(() -> !got.isEmpty());

        MRGSMyGamesSupportTicket ticket = (MRGSMyGamesSupportTicket) got.get(0)[0];
        assertEquals(7, ticket.getId());
        assertEquals(1600000, ticket.getCancelUntil());
        assertNull(got.get(0)[1]);
        JSONObject sent = new JSONObject(server.requests(DELETE).get(0).body);
        // The request carries the signed-in user and the device id kept in user defaults.
        assertEquals("42", sent.getString("userId"));
        assertEquals(MRGS.getUserDefaults("OpenUdid", null), sent.getString("deviceId"));
    }

    @Test
    public void deletionRequestErrors() throws Exception {
        // Without a signed-in user the error arrives before this returns, so no wait is needed.
        MRGSMyComSupport.getMyComSupport().requestAccountDeletion();
        assertEquals(1021, ((MRGSError) got.get(0)[1]).getErrorCode());

        // Three replies in turn: 500 gives 1022, an error field gives 1020 with its text, and a
        // body that is not JSON gives 1020.
        server.reply(DELETE, 500, "{}").reply(DELETE, 200, "{\"action\":\"deleteProfile\",\"response\":{\"error\":\"Busy\"}}")
                .reply(DELETE, 200, "not json");
        signIn();
        MRGSMyComSupport.getMyComSupport().requestAccountDeletion();
        TestGame.await(() -> got.size() == 2);
        MRGSMyComSupport.getMyComSupport().requestAccountDeletion();
        TestGame.await(() -> got.size() == 3);
        MRGSMyComSupport.getMyComSupport().requestAccountDeletion();
        TestGame.await(() -> got.size() == 4);

        assertEquals(1022, ((MRGSError) got.get(1)[1]).getErrorCode());
        assertEquals(1020, ((MRGSError) got.get(2)[1]).getErrorCode());
        assertEquals("Busy", ((MRGSError) got.get(2)[1]).getErrorText());
        assertEquals(1020, ((MRGSError) got.get(3)[1]).getErrorCode());
        // Only the three signed-in attempts reach the server.
        assertEquals(3, server.requests(DELETE).size());
    }

    @Test
    public void cancelledDeletionReportsItsTicket() throws Exception {
        // The id 5000000000 is above the int range, so this checks that it travels as a long.
        server.reply(CANCEL, 200, "{\"action\":\"support_cancelProfileDeletion\",\"response\":{\"tickets\":[{\"id\":5000000000}]}}");
        signIn();

        MRGSMyComSupport.getMyComSupport().cancelAccountDeletion(5000000000L);
        TestGame.await(() -> !got.isEmpty());

        assertEquals(5000000000L, got.get(0)[0]);
        assertNull(got.get(0)[1]);
        assertEquals(5000000000L, new JSONObject(server.requests(CANCEL).get(0).body).getLong("ticketId"));
    }

    @Test
    public void cancelOfAnUnknownTicketGives1023() throws Exception {
        // An empty ticket list gives 1023, and a reply without a response gives 1020.
        server.reply(CANCEL, 200, "{\"action\":\"cancelProfileDeletion\",\"response\":{\"tickets\":[]}}")
                .reply(CANCEL, 200, "{}");
        signIn();

        MRGSMyComSupport.getMyComSupport().cancelAccountDeletion(8);
        TestGame.await(() -> !got.isEmpty());

        assertEquals(8L, got.get(0)[0]);
        assertEquals(1023, ((MRGSError) got.get(0)[1]).getErrorCode());
        assertEquals("Ticket not found.", ((MRGSError) got.get(0)[1]).getErrorText());
        MRGSMyComSupport.getMyComSupport().cancelAccountDeletion(8);
        TestGame.await(() -> got.size() == 2);
        assertEquals(1020, ((MRGSError) got.get(1)[1]).getErrorCode());
    }

    /**
     * Opens the support screen as the game does; returns the page's WebView.
     */
    private WebView openSupport(MyComSupportParams params) {
        // The game starts the screen through an intent that Robolectric records.
        MRGSMyComSupport.getMyComSupport().showSupport(params);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MyGamesSupportActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0);
    }

    /**
     * Signs the MyGames user 42 in: the login page redirects with the token.
     */
    private void signIn() throws Exception {
        List<Object> result = new ArrayList<>();
        MRGSMyGames.getInstance().login(new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                result.add(credentials);
            }

            @Override
            public void onError(MRGSError error) {
                result.add(error);
            }
        });
        // The login runs in a fragment tagged "MRGSMyGames" that appears asynchronously.
        TestGame.await(() -> game.getFragmentManager().findFragmentByTag("MRGSMyGames") != null);
        WebView login = game.getFragmentManager().findFragmentByTag("MRGSMyGames").getView()
                .findViewById(ru.pelraro.mrgservice.authentication.R.id.webview);
        // The state from the login URL must come back in the redirect.
        String state = Uri.parse(shadowOf(login).getLastLoadedUrl()).getQueryParameter("state");
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "https://" + server.url.substring(7)
                + "pub/mygamesloginsuccess.php?state=" + state + "&access_token=token&refresh_token=refresh&expires_in=3600");
        TestGame.await(() -> !result.isEmpty());
        assertEquals("42", MRGSUsers.instance().getCurrentUserId());
    }
}
