/*
 * Checks where a campaign reply goes when the request only says cross_promo and names no advert.
 * The reply should land on the advertising module's advert at index 0, not on another advert
 * created by the factory. A local TestServer answers the check endpoint with campaign "21". The
 * request is queued on the transfer manager, and the test runs the looper until advert 0 holds a
 * campaign.
 */
package ru.pelraro.mrgservice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
    private static final String CHECK = "/api/example-app/iuas/check/campaign/";

    @Test
    public void crossPromoReplyThatNamesNoAdvertGoesToTheFirst() throws Exception {
        TestServer server = new TestServer();
        server.reply(CHECK, 200, new JSONObject().put("response", new JSONObject().put("id", "21").put("campaign_type", "static")).toString());
        try {
            TestGame.start(server.url);
            // This advert is created before the request is queued, so the test can show that the
            // reply passes it by.
            MRGSAdvertImpl second = MRGSAdvertisingFactory.createMRGSAdvertising(false);
            MRGSMap request = new MRGSMap("GET", new MRGSMap("action", "iuas_check_campaign"));
            request.put("SENDING_PARAMS", new MRGSMap("cross_promo", 1));
            MRGSTransferManager.addToSendingBuffer(request);

            TestGame.await(() -> MRGSAdvertisingModule.getInstance().getAdvertising(0).getCampaign() != null);
            assertEquals("21", MRGSAdvertisingModule.getInstance().getAdvertising(0).getCampaign().getId());
            assertNull(second.getCampaign());
        } finally {
            server.stop();
        }
    }
}
