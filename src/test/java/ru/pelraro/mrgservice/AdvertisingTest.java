package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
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
    public void crossPromoReplyReachesTheAdvertItsRequestNames() throws Exception {
        server.reply(CHECK, 200, campaign("21", "static"));
        server.reply("/api/example-app/iuas/test/campaign/", 200, campaign("22", "video"));
        TestGame.start(server.url);
        MRGSAdvertImpl first = MRGSAdvertisingModule.getInstance().getAdvertising(0);
        MRGSAdvertImpl testAdvert = MRGSAdvertisingFactory.createMRGSAdvertising(true);
        testAdvert.loadContent();

        TestGame.await(() -> testAdvert.getCampaign() != null);
        assertEquals("22", testAdvert.getCampaign().getId());
        assertEquals(MRGSAdvertisingCampaign.ContentType.VIDEO, testAdvert.getCampaign().getType());
        assertNull(first.getCampaign());

        // A cross-promo reply that names no advert goes to the first.
        MRGSMap request = new MRGSMap("GET", new MRGSMap("action", "iuas_check_campaign"));
        request.put("SENDING_PARAMS", new MRGSMap("cross_promo", 1));
        MRGSTransferManager.addToSendingBuffer(request);
        TestGame.await(() -> first.getCampaign() != null);
        assertEquals("21", first.getCampaign().getId());
    }

    @Test
    public void rollerReplyAndFailureAreLoadingErrors() throws Exception {
        String campaign = campaign("21", "static");
        server.reply(CHECK, 200, campaign).reply(CHECK, 200, campaign)
                .reply(CHECK, 200, "{\"response_type\":\"roller\",\"response\":{\"id\":\"7\"}}")
                .reply(CHECK, 200, campaign).reply(CHECK, 500, "{}");
        TestGame.start(server.url);
        server.await(CHECK, 1);
        MRGSAdvertImpl advert = MRGSAdvertisingModule.getInstance().getAdvertising(0);

        for (int i = 0; i < 2; i++) {
            advert.loadContent();
            TestGame.await(() -> advert.getCampaign() != null);
            advert.loadContent();
            TestGame.await(() -> advert.getCampaign() == null);
        }
    }

    @Test
    public void shownCampaignGoesOutWithTheNextRequestsForSevenDays() throws Exception {
        server.reply(CHECK, 200, campaign("21", "video"));
        TestGame.start(server.url);
        server.await(CHECK, 1);
        MRGSAdvertImpl advert = MRGSAdvertisingModule.getInstance().getAdvertising(0);
        advert.loadContent();
        TestGame.await(() -> advert.getCampaign() != null);
        assertFalse(new JSONObject(server.await(CHECK, 2).body).has("watch_history"));

        advert.onCampaignShown();
        Locale device = Locale.getDefault();
        // The type goes out the same whatever the device's language ("vıdeo" by Turkish rules).
        Locale.setDefault(new Locale("tr"));
        advert.loadContent();
        Locale.setDefault(device);
        JSONObject seen = watched(server.await(CHECK, 3)).getJSONObject(0);
        assertEquals("21", seen.getString("campaign_id"));
        assertEquals("video", seen.getString("campaign_type"));

        int now = MRGS.timeUnix();
        MRGService.getSharedPreferences("piligrim.history").edit().putString("showed_adverts", new JSONArray()
                .put(new JSONObject().put("campaign_id", "21").put("campaign_type", "VIDEO").put("view_time", now - 604800))
                .put(new JSONObject().put("campaign_id", "23").put("campaign_type", "STATIC").put("view_time", now - 604000))
                .toString()).commit();
        TestGame.clear(AdvertHistoryManager.class, "instance");
        advert.loadContent();
        JSONArray kept = watched(server.await(CHECK, 4));
        assertEquals(1, kept.length());
        assertEquals("23", kept.getJSONObject(0).getString("campaign_id"));
    }

    private static JSONArray watched(TestServer.Request request) throws Exception {
        return new JSONObject(request.body).getJSONObject("watch_history").getJSONArray("campaigns");
    }

    private static String campaign(String id, String type) throws Exception {
        return new JSONObject().put("response", new JSONObject().put("id", id).put("campaign_type", type)).toString();
    }
}
