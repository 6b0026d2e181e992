/*
 * Each test queues the server's replies on the check path in order. The first reply goes to the
 * showcase's own request during start, the rest go to the advert's loads, and the last one repeats
 * for any further request. Assertions read request bodies by index through server.await, so the
 * number of loads before each check matters. A shown campaign is expected in the next load's
 * watch_history, and a failed load is expected to clear the advert's campaign.
 */
package ru.pelraro.mrgservice.ads;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSAdvertisingFactory;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.TestGame;
import ru.pelraro.mrgservice.TestServer;
import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Cross-promo adverts as a game makes, loads and shows them after the example game's start. The
 * showcase's own campaign request at the start takes the server's first reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
    private static final String CHECK = "/api/example-app/iuas/check/campaign/";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachAdvertGetsItsReplyAndAShownCampaignGoesOutWithTheNextLoad() throws Exception {
        String campaign = campaign("21", "static");
        // The showcase takes the first campaign and the advert's first load takes the second. Its
        // load after the show gets the 500, which then stays for any later request.
        server.reply(CHECK, 200, campaign).reply(CHECK, 200, campaign).reply(CHECK, 500, "{}");
        // The test advert (created with true) asks a separate path, so the 500 on the check path
        // never reaches it.
        server.reply("/api/example-app/iuas/test/campaign/", 200, campaign("22", "video"));
        MRGSAdvertImpl advert = start();
        MRGSAdvertImpl testAdvert = MRGSAdvertisingFactory.createMRGSAdvertising(true);

        advert.loadContent();
        testAdvert.loadContent();
        TestGame.await(() -> advert.getCampaign() != null && testAdvert.getCampaign() != null);
        assertEquals("21", advert.getCampaign().getId());
        assertEquals("22", testAdvert.getCampaign().getId());
        assertEquals(MRGSAdvertisingCampaign.ContentType.VIDEO, testAdvert.getCampaign().getType());
        // Request 2 is the advert's first load; nothing has been shown yet, so it carries no
        // history.
        assertFalse(new JSONObject(server.await(CHECK, 2).body).has("watch_history"));

        advert.onCampaignShown();
        advert.loadContent();
        assertEquals("21", watched(server.await(CHECK, 3)).getJSONObject(0).getString("campaign_id"));
        // The 500 answer to the third load leaves the advert with no campaign.
        TestGame.await(() -> advert.getCampaign() == null);
        assertNotNull(testAdvert.getCampaign());
    }

    @Test
    public void rollerReplyIsALoadingError() throws Exception {
        String campaign = campaign("21", "static");
        // The third check request gets a reply with response_type roller, which the test expects
        // to clear the campaign like a failed load.
        server.reply(CHECK, 200, campaign).reply(CHECK, 200, campaign)
                .reply(CHECK, 200, "{\"response_type\":\"roller\",\"response\":{\"id\":\"7\"}}");
        MRGSAdvertImpl advert = start();

        advert.loadContent();
        TestGame.await(() -> advert.getCampaign() != null);
        advert.loadContent();
        TestGame.await(() -> advert.getCampaign() == null);
    }

    @Test
    public void historyKeepsAShownCampaignSevenDaysWithItsTypeInAnyLanguage() throws Exception {
        // The only reply serves the showcase and every later load, because the last reply stays.
        server.reply(CHECK, 200, campaign("21", "video"));
        MRGSAdvertImpl advert = start();
        advert.loadContent();
        TestGame.await(() -> advert.getCampaign() != null);

        advert.onCampaignShown();
        Locale device = Locale.getDefault();
        // The type goes out the same whatever the device's language ("vıdeo" by Turkish rules).
        Locale.setDefault(new Locale("tr"));
        advert.loadContent();
        // Restored right after the load, so the rest of the test runs under the device's own
        // locale.
        Locale.setDefault(device);
        assertEquals("video", watched(server.await(CHECK, 3)).getJSONObject(0).getString("campaign_type"));

        int now = MRGS.timeUnix();
        // Writes the history straight into the stored preferences. Campaign 21 was viewed exactly
        // 604800 s (seven days) ago and 23 was viewed 800 s later, so only 23 is still inside the
        // window.
        MRGService.getSharedPreferences("piligrim.history").edit().putString("showed_adverts", new JSONArray()
                .put(new JSONObject().put("campaign_id", "21").put("campaign_type", "VIDEO").put("view_time", now - 604800))
                .put(new JSONObject().put("campaign_id", "23").put("campaign_type", "STATIC").put("view_time", now - 604000))
                .toString()).commit();
        // Dropping the cached history manager makes the next load read the rewritten preferences,
        // which commit() has already written synchronously.
        TestGame.clear(AdvertHistoryManager.class, "instance");
        advert.loadContent();
        JSONArray kept = watched(server.await(CHECK, 4));
        assertEquals(1, kept.length());
        assertEquals("23", kept.getJSONObject(0).getString("campaign_id"));
    }

    /**
     * Starts the game, lets the showcase's request go by and makes an advert as the game does.
     */
    private MRGSAdvertImpl start() throws Exception {
        TestGame.start(server.url);
        // Waiting for request 1 lets the showcase take the first reply, so the advert's loads get
        // the replies after it.
        server.await(CHECK, 1);
        return MRGSAdvertisingFactory.createMRGSAdvertising(false);
    }

    private static JSONArray watched(TestServer.Request request) throws Exception {
        return new JSONObject(request.body).getJSONObject("watch_history").getJSONArray("campaigns");
    }

    private static String campaign(String id, String type) throws Exception {
        return new JSONObject().put("response", new JSONObject().put("id", id).put("campaign_type", type)).toString();
    }
}
