/*
 * Checks that a game started with billing "facebook-cloud" schedules a local push 120 s ahead by
 * calling the local server's schedule endpoint, passing the delay in seconds. Before the game
 * starts, the test clears the current access token and sets CloudGameLoginHandler's static
 * runningInCloud flag to false through reflection. It also serves a login reply with a token and
 * the schedule reply.
 */
package ru.pelraro.mrgservice;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game started with billing "facebook-cloud" schedules its local notifications through the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookNotificationsTest {
    private static final String SCHEDULE = "/me/schedule_gaming_app_to_user_update";
    private TestServer server;

    @After
    public void tearDown() {
        System.clearProperty("mrgs.billing");
        server.stop();
    }

    @Test
    public void localPushIsScheduledInTheCloudWithItsDelayInSeconds() throws Exception {
        server = new TestServer();
        server.reply("/cloud/login", 200, "{\"access_token\":\"fb-token\",\"user_id\":\"100\",\"expires_in\":3600,\"permissions\":[]}");
        server.reply(SCHEDULE, 200, "{\"success\":true}");
        System.setProperty("facebook.graph.url", server.url);
        System.setProperty("mrgs.billing", "facebook-cloud");
        AccessToken.setCurrentAccessToken(null);
        Field running = CloudGameLoginHandler.class.getDeclaredField("runningInCloud");
        running.setAccessible(true);
        running.setBoolean(null, false);
        TestGame.start(server.url);

        MRGSNotificationCenterImpl.getInstance().addLocalPush(
                new MRGSPushNotification(1, "Title", "Message", new Date(System.currentTimeMillis() + 120_000)));

        // The body is form-encoded, so prefixing "?" lets Uri.parse read it as a query.
        Uri sent = Uri.parse("?" + server.await(SCHEDULE, 1).body);
        assertEquals("Title", sent.getQueryParameter("title"));
        int interval = Integer.parseInt(sent.getQueryParameter("time_interval"));
        // The interval is 120 s minus the time taken before sending, for example 119 if it goes
        // out a second later. The lower bound allows up to 10 s.
        assertTrue("interval " + interval, interval > 110 && interval <= 120);
    }
}
