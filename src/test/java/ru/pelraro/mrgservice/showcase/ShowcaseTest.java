/*
 * Robolectric tests that drive the showcase through the example game against a local TestServer,
 * from the background check and image caching to the showcase screen, its reports and its dialogs.
 * setUp gives every test the image, marker, show and click replies, and each test adds its own
 * check reply before starting the game. openScreen waits until content can be shown, then launches
 * ShowcaseActivity from the intent the showcase starts. banner and dialog wait for the views a
 * test clicks. flushRequests sends a marker request so that counts of earlier requests are final.
 */
package ru.pelraro.mrgservice.showcase;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.showcase.internal.ui.showcase.ShowcaseActivity;
import ru.pelraro.mrgservice.showcase.internal.ui.view.MRGSScrollBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {
    /**
     * Paths are matched against what the server receives; CHECK returns the roller, and MARKER is
     * only sent by flushRequests.
     */
    private static final String API = "/api/example-app/";
    private static final String CHECK = API + "iuas/check/campaign/";
    private static final String MARKER = API + "marker/";
    /**
     * Bytes served as every campaign image; PNG_MD5 is the hash each campaign gives for them, so
     * the downloaded file passes the cache check.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR42mNQnPYZjhiQOQCmmg1R10mPcgAAAABJRU5ErkJggg==");
    private static final String PNG_MD5 = "5cbe34cace90abe9da7b04ca10dbd2b4";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Replies every test may hit, each with an empty JSON object; a test adds its CHECK reply
        // on top.
        server.reply("/img/a.png", 200, PNG).reply(MARKER, 200, "{}").reply(API + "iuas/show/roller/", 200, "{}")
                .reply(API + "iuas/show/campaign/", 200, "{}").reply(API + "iuas/click/campaign/", 200, "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backgroundFetchCachesTheFirstImagesAndSignalsTheNewContent() throws Exception {
        // Two campaigns, ids 11 and 12, both pointing at the same image.
        server.reply(CHECK, 200, roller("7", 5, 6));
        TestGame.start(server.url);
        JSONObject sent = new JSONObject(server.await(CHECK, 1).body);
        // The check request tells the server that rollers are supported.
        assertEquals(1, sent.getInt("roller_supported"));

        MRGSShowcase showcase = MRGSShowcase.getInstance();
        // Content becomes showable only once the campaigns' images are cached.
        TestGame.await(showcase::canShowContent);
        assertTrue(image("11", 800).exists());
        AtomicInteger newContent = new AtomicInteger();
        // The listener is called at once on registration with the number of new campaigns, 2 here.
        showcase.setNewContentListener(newContent::set);
        assertEquals(2, newContent.get());

        // Files reported but gone make the whole content unshowable and are dropped.
        assertTrue(image("12", 800).delete());
        assertFalse(showcase.canShowContent());
        assertFalse(image("11", 800).exists());
    }

    @Test
    public void imagesWithoutAFileExtensionAreCachedToo() throws Exception {
        // The image URL loses its ".png", so the cached name has no extension: "a-800" instead of
        // "a-800.png".
        server.reply("/img/a", 200, PNG).reply(CHECK, 200, roller("7", 5).replace("a.png", "a"));
        TestGame.start(server.url);
        TestGame.await(MRGSShowcase.getInstance()::canShowContent);
        assertTrue(new File(image("11", 800).getParentFile(), "a-800").exists());
    }

    @Test
    public void contentIsNotFetchedAgainWithinSixHours() throws Exception {
        server.reply(CHECK, 200, roller("7", 5));
        TestGame.start(server.url);
        TestGame.await(MRGSShowcase.getInstance()::canShowContent);

        // A second start inside the window must not check again; flushRequests makes sure a queued
        // check would already have been counted.
        TestGame.start(server.url);
        flushRequests();
        assertEquals(1, server.requests(CHECK).size());

        // Back-dating the stored timestamp by 7 hours puts it past the six-hour window; commit
        // writes it before the next start reads it.
        MRGService.getSharedPreferences("mrgs.showcase.ads").edit()
                .putLong("timestamp", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7)).commit();
        TestGame.start(server.url);
        server.await(CHECK, 2);
    }

    @Test
    public void screenShowsTheCachedImagesAndReportsTheShows() throws Exception {
        // Debug mode is on here, so banners show which image they use.
        ShowcaseActivity screen = openScreen(roller("7", 5));

        assertEquals("7", new JSONObject(server.await(API + "iuas/show/roller/", 1).body).getString("roller_id"));
        JSONObject shown = new JSONObject(server.await(API + "iuas/show/campaign/", 1).body);
        assertEquals("11", shown.getString("campaign_id"));
        assertEquals("7", shown.getString("roller_id"));
        // Debug mode tells which image a banner shows: the cached one, then the fetched larger one.
        TestGame.await(() -> "hq cache".equals(banner(screen, 0).<TextView>findViewById(R.id.resolution_text).getText()));
        // Resolution 0 names the file cached from the campaign's plain creative_file.
        assertTrue(image("11", 0).exists());
    }

    @Test
    public void undecodableImagesDropTheirOwnCampaigns() throws Exception {
        // A body that downloads fine but is no image.
        server.reply("/img/bad.png", 200, "not an image".getBytes());
        JSONObject reply = new JSONObject(roller("7", 5, 6, 7));
        // Campaigns 11 and 12 take the bad image with a hash the cache check accepts for it, so
        // they cache and only fail to decode; 13 keeps the good image.
        for (int i = 0; i < 2; i++) {
            reply.getJSONObject("response").getJSONArray("campaigns").getJSONObject(i)
                    .put("creative_file_800", server.url + "img/bad.png")
                    .put("creative_file_hash_800", "f4d3390ee84008b4b4192b3a93bfa089");
        }
        // Tasks run as they are asked for, so the decodes of 11 and 12 fail in that order; as on a
        // device, data that is no image decodes to nothing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShowcaseActivity screen = openScreen(reply.toString());

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Only campaign 13 is left in the list.
        TestGame.await(() -> list.getAdapter().getItemCount() == 1);
        banner(screen, 0).performClick();
        assertEquals("13", new JSONObject(server.await(API + "iuas/click/campaign/", 1).body).getString("campaign_id"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void tabletScrollBarFollowsTheCarousel() throws Exception {
        ShowcaseActivity screen = openScreen(roller("7", 5, 6, 7));
        MRGSScrollBarView scrollBar = screen.findViewById(R.id.scroll_bar);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, scrollBar.getVisibility());
        TestGame.await(() -> list.getChildCount() == 3);

        // Scrolling far past the end leaves the bar at the last item: 3 items, offset 1 and
        // position 2, the last index.
        list.scrollBy(100_000, 0);
        // Private fields are read by reflection, so renaming them in MRGSScrollBarView breaks this
        // test.
        assertEquals(3, field(scrollBar, "itemCount"));
        assertEquals(1f, field(scrollBar, "scrollOffset"));
        assertEquals(2, field(scrollBar, "currentPosition"));
    }

    @Test
    public void bannerClickIsReportedAndOpensTheLinkOncePerResume() throws Exception {
        ShowcaseActivity screen = openScreen(roller("7", 5));
        // Two clicks within one resume must give one report and one started activity.
        banner(screen, 0).performClick();
        banner(screen, 0).performClick();

        assertEquals("11", new JSONObject(server.await(API + "iuas/click/campaign/", 1).body).getString("campaign_id"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/game11", opened.getDataString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bannerClickWithoutABrowserSendsTheMetric() throws Exception {
        String metrics = API + "event/metrics/add/";
        server.reply(metrics, 200, "{}");
        ShowcaseActivity screen = openScreen(roller("7", 5));
        // Starting an activity that nothing resolves now fails, as on a device without a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        banner(screen, 0).performClick();

        JSONObject metric = new JSONArray(server.await(metrics, 1).body).getJSONObject(0);
        // The metric carries the campaign id as a number, 11.
        assertEquals(-14, metric.getInt("metricId"));
        assertEquals(11, metric.getInt("objectId"));
    }

    @Test
    public void closeTellsTheListenerOnceAndFinishes() throws Exception {
        ShowcaseActivity screen = openScreen(roller("7", 5));
        AtomicInteger finished = new AtomicInteger();
        MRGSShowcase.getInstance().setShowListener(finished::incrementAndGet);

        screen.findViewById(R.id.close_button).performClick();
        TestGame.await(() -> finished.get() == 1);
        assertTrue(screen.isFinishing());
        // The receiver is gone: a second completion reaches nobody.
        assertFalse(LocalBroadcastManager.getInstance(screen)
                .sendBroadcast(new Intent(MRGSShowcase.ACTION_SHOW_COMPLETED)));
    }

    @Test
    public void clearingRemovesTheCacheAndTheLoadedData() throws Exception {
        server.reply(CHECK, 200, roller("7", 5));
        TestGame.start(server.url);
        MRGSShowcase showcase = MRGSShowcase.getInstance();
        TestGame.await(showcase::canShowContent);

        showcase.clearCache();
        assertFalse(image("11", 800).exists());
        assertFalse(showcase.canShowContent());
        showcase.clearLoadedData();
        assertTrue(MRGService.getSharedPreferences("mrgs.showcase.ads").getAll().isEmpty());
    }

    @Test
    public void emptyRollerShowsTheNoAdsDialogThatCloses() throws Exception {
        // An empty campaign list; openScreen then waits for a dialog instead of a show report.
        ShowcaseActivity screen = openScreen("{\"response\":{\"id\":\"7\",\"campaigns\":[]}}");
        dialog(R.string.mrgs_showcase_collections_empty_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.await(screen::isFinishing);
    }

    @Test
    public void loadErrorOffersARetryThatLoadsOnce() throws Exception {
        // Replies for one path are given in turn: the start's check gets content, the screen's
        // load gets 500, and the retry gets content again.
        server.reply(CHECK, 200, roller("7", 5)).reply(CHECK, 500, "{}").reply(CHECK, 200, roller("7", 5));
        TestGame.start(server.url);
        TestGame.await(MRGSShowcase.getInstance()::canShowContent);

        showScreen();
        dialog(R.string.mrgs_showcase_collections_error_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        server.await(API + "iuas/show/campaign/", 1);
        flushRequests();
        // One retry sends exactly one roller show report.
        assertEquals(1, server.requests(API + "iuas/show/roller/").size());
    }

    private ShowcaseActivity openScreen(String reply) throws Exception {
        server.reply(CHECK, 200, reply);
        TestGame.start(server.url);
        MRGSShowcaseImpl showcase = (MRGSShowcaseImpl) MRGSShowcase.getInstance();
        TestGame.await(showcase::canShowContent);
        // Debug mode is only reachable through MRGSShowcaseImpl.
        showcase.setDebugModeEnabled(true);
        ShowcaseActivity screen = showScreen();
        // Only replies with campaign images lead to a show report; an empty roller ends in a
        // dialog.
        if (reply.contains("creative_file")) {
            server.await(API + "iuas/show/campaign/", 1);
        } else {
            TestGame.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        return screen;
    }

    private static ShowcaseActivity showScreen() {
        MRGSShowcase.getInstance().showContent();
        // showContent starts the screen through an intent, which Robolectric records and the test
        // then builds into an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ShowcaseActivity.class, intent).setup().get();
    }

    private static AlertDialog dialog(int title) throws Exception {
        // Dialogs open asynchronously, so wait before reading the latest one.
        TestGame.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title makes sure the dialog is the expected one, not just any.
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static View banner(ShowcaseActivity screen, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Banners are laid out asynchronously; waiting for the child at position avoids reading a
        // null view.
        TestGame.await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Waits until the requests queued so far are sent: they go before one queued now.
     */
    private void flushRequests() throws Exception {
        // The count taken first lets the wait target this marker, not an earlier one.
        int sent = server.requests(MARKER).size();
        MRGSTransferManager.addToSendingBuffer(new MRGSMap("GET", new MRGSMap("action", "marker")));
        server.await(MARKER, sent + 1);
    }

    private static File image(String campaignId, int resolution) {
        // Cached images lie under cache/showcase/<campaign>/a-<resolution>.png, for example
        // showcase/11/a-800.png.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "showcase/" + campaignId + "/a-" + resolution + ".png");
    }

    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * A check reply: roller id and a campaign per recipient id; campaign ids are 11, 12...
     */
    private String roller(String id, int... recipients) throws Exception {
        JSONArray campaigns = new JSONArray();
        for (int i = 0; i < recipients.length; i++) {
            String image = server.url + "img/a.png";
            // Campaign i gets id 11 + i, link example.com/game(11 + i), and the same image and
            // hash for the plain and the 800 size.
            campaigns.put(new JSONObject().put("id", String.valueOf(11 + i)).put("recipient_id", recipients[i])
                    .put("link", "https://example.com/game" + (11 + i))
                    .put("creative_file", image).put("creative_file_hash", PNG_MD5)
                    .put("creative_file_800", image).put("creative_file_hash_800", PNG_MD5));
        }
        // Wrapped as {"response":{"id":..,"campaigns":[..]}}.
        return new JSONObject().put("response", new JSONObject().put("id", id).put("campaigns", campaigns)).toString();
    }
}
