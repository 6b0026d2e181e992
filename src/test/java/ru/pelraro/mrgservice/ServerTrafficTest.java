/*
 * Follows the service's traffic to a local TestServer: tracker events, user profiles, metrics,
 * remote config and geo lookups. Each is checked by the JSON body, the headers or the number of
 * requests the server records at a path. Replies are registered before TestGame.start, and the
 * replies to one path are used in turn, so a first 500 followed by a 200 tests resending. setUp
 * clears the cached geo info and country, so each test makes its own geo request.
 */
package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.config.MRGSConfig;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.internal.CountryFetcher;
import ru.pelraro.mrgservice.tracker.MRGSTracker;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvents;
import ru.pelraro.mrgservice.tracker.MRGSTrackerUserProfile;
import ru.pelraro.mrgservice.tracker.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerTrafficTest {
    /**
     * Event batches are posted here as a JSON array; tests read its element 0.
     */
    private static final String EVENTS = "/api/example-app/event/custom/add/";
    private static final String GEO = "/geo/";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Clears the cached geo info on the default fetcher; CountryFetcher's INSTANCE is private,
        // so it is read by reflection before its country is cleared.
        TestGame.clear(GeoIpInfoFetcher.class, GeoIpInfoFetcher.getDefault(), "geoIpInfo");
        java.lang.reflect.Field instance = CountryFetcher.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        TestGame.clear(CountryFetcher.class, instance.get(null), "country");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void customEventArrivesWithTheEnrichmentFields() throws Exception {
        server.reply(EVENTS, 200, "{}");
        TestGame.start(server.url);
        MRGSTrackerEvents.CustomEvent event = new MRGSTrackerEvents.CustomEvent("level_up");
        event.setLevel(3);
        MRGSTracker.trackEvent(event);

        TestServer.Request request = server.await(EVENTS, 1);
        JSONObject sent = new JSONArray(request.body).getJSONObject(0);
        assertEquals("level_up", sent.getString("eventName"));
        assertEquals(3, sent.getInt("level"));
        // The event is enriched with the session id and with the device id stored under OpenUdid.
        assertEquals(MRGS.getSessionId(), sent.getString("sessionId"));
        assertEquals(MRGS.getUserDefaults("OpenUdid", null), sent.getString("deviceId"));
        // The test app has no version name: it stays empty.
        assertEquals("", sent.getString("appVersion"));
        // Every request here carries this Authorization header with the bearer token.
        assertEquals("Bearer server-token", request.authorization);
    }

    @Test
    public void userProfileArrivesForTheCurrentUser() throws Exception {
        String profiles = "/api/example-app/event/custom/profile/";
        server.reply(profiles, 200, "{}");
        TestGame.start(server.url);
        // Set before tracking so the profile goes out under user-7; profileInt1 is sent under the
        // key profileInt_1.
        MRGSUsers.instance().setUserId("user-7");
        MRGSTrackerUserProfile profile = new MRGSTrackerUserProfile();
        profile.setProfileInt1(42);
        MRGSTracker.trackUserProfile(profile);

        JSONObject sent = new JSONArray(server.await(profiles, 1).body).getJSONObject(0);
        assertEquals("user-7", sent.getString("userId"));
        assertEquals(42, sent.getInt("profileInt_1"));
    }

    @Test
    public void metricArrives() throws Exception {
        String metrics = "/api/example-app/event/metrics/add/";
        server.reply(metrics, 200, "{}");
        TestGame.start(server.url);
        // The first argument comes back as metricId and the last as objectId, in a body sent as
        // application/json.
        MRGSMetrics.addMetric(-8, 1, 0, 42);

        TestServer.Request request = server.await(metrics, 1);
        JSONObject sent = new JSONArray(request.body).getJSONObject(0);
        assertEquals("application/json", request.contentType);
        assertEquals(-8, sent.getInt("metricId"));
        assertEquals(42, sent.getInt("objectId"));
        assertEquals(MRGS.getUserDefaults("OpenUdid", null), sent.getString("deviceId"));
    }

    @Test
    public void remoteConfigIsFetchedAndHandedToListeners() throws Exception {
        server.reply("/api/example-app/config/", 200,
                "{\"action\":\"config\",\"response\":{\"mygamesLocale\":1,\"platformTitle\":\"android\"}}");
        TestGame.start(server.url);
        AtomicReference<MRGSConfig> updated = new AtomicReference<>();
        // The listener is added before updateConfig, so it sees the result of this fetch.
        MRGSRemoteConfig.getInstance().addOnUpdateConfigListener(updated::set);
        MRGSRemoteConfig.getInstance().updateConfig();

        TestGame.await(() -> updated.get() != null);
        // mygamesLocale 1 in the reply reads back as true.
        assertTrue(updated.get().shouldUseLocaleForMyGames());
        assertEquals("android", MRGSRemoteConfig.getInstance().getConfig().getPlatformTitle());
    }

    @Test
    public void failedRequestIsKeptAndSentWithTheNextOne() throws Exception {
        server.reply(EVENTS, 500, "{}").reply(EVENTS, 200, "{}");
        TestGame.start(server.url);
        MRGSTracker.trackEvent(new MRGSTrackerEvents.CustomEvent("first"));
        String failed = server.await(EVENTS, 1).body;

        // updateConfig is a later request that also sends the kept batch, and the batch arrives
        // unchanged as the event path's second request.
        MRGSRemoteConfig.getInstance().updateConfig();
        assertEquals(failed, server.await(EVENTS, 2).body);
    }

    @Test
    public void persistentRequestIsSentAgainAfterARestart() throws Exception {
        server.reply(EVENTS, 500, "{}").reply(EVENTS, 200, "{}");
        TestGame.start(server.url);
        MRGSTracker.trackEvent(new MRGSTrackerEvents.CustomEvent("first"));
        String failed = server.await(EVENTS, 1).body;

        // Nothing new is tracked; the batch that failed was stored, so the second start alone
        // sends it again.
        TestGame.start(server.url);
        assertEquals(failed, server.await(EVENTS, 2).body);
    }

    @Test
    public void eventOverTheSizeLimitIsRefused() throws Exception {
        server.reply(EVENTS, 200, "{}");
        TestGame.start(server.url);
        MRGSTrackerEvents.CustomEvent big = new MRGSTrackerEvents.CustomEvent("big");
        // Turns a 140000-char zeroed array into a string of x characters, which pushes the event
        // over the size limit.
        big.putParam("text", new String(new char[140_000]).replace('\0', 'x'));
        MRGSTracker.trackEvent(big);
        MRGSTracker.trackEvent(new MRGSTrackerEvents.CustomEvent("small"));

        // The big event is dropped rather than sent, and it does not hold back small, which
        // arrives alone in the first batch.
        JSONArray sent = new JSONArray(server.await(EVENTS, 1).body);
        assertEquals(1, sent.length());
        assertEquals("small", sent.getJSONObject(0).getString("eventName"));
    }

    @Test
    public void eventTrackedWhileTheTimerChecksTheQueuesArrives() throws Exception {
        server.reply(EVENTS, 200, "{}");
        TestGame.start(server.url);
        AtomicReference<String> deviceId = new AtomicReference<>();
        // getOpenUDID answers on a callback; waiting for it settles the device id before the race
        // below is set up.
        MRGSDevice.instance().getOpenUDID(deviceId::set);
        TestGame.await(() -> deviceId.get() != null);
        // The device id is known now, so the event is queued on the tracking thread itself.
        Tracker tracker = Tracker.getInstance();
        // Built here but started by the timer thread while that thread holds the tracker's
        // monitor.
        Thread tracking = new Thread(() -> MRGSTracker.trackEvent(new MRGSTrackerEvents.CustomEvent("tap")));
        // The timer's thread holds the tracker's monitor until the tracking thread, its event queued,
        // waits for that monitor (or is done), then runs the timer's check.
        Thread timer = new Thread(() -> {
            synchronized (tracker) {
                tracking.start();
                long end = System.currentTimeMillis() + 5_000;
                // Spins until tracking waits for the lock this thread owns, or ends, or five
                // seconds pass; getLockOwnerId names the thread holding the lock tracking waits
                // for.
                while (tracking.isAlive() && System.currentTimeMillis() < end && ManagementFactory.getThreadMXBean()
                        .getThreadInfo(tracking.getId()).getLockOwnerId() != Thread.currentThread().getId()) {
                    Thread.yield();
                }
                tracker.flushIfNeed();
            }
        });
        timer.start();
        // Bounded joins keep a deadlock from hanging the run; the assertion below turns one into a
        // failure instead.
        timer.join(10_000);
        tracking.join(1_000);

        assertFalse(timer.isAlive() || tracking.isAlive());
        assertEquals("tap", new JSONArray(server.await(EVENTS, 1).body).getJSONObject(0).getString("eventName"));
    }

    @Test
    public void geoInfoAndCountryAreFetchedAndParsed() throws Exception {
        server.reply(GEO, 200, "{\"country\":\"RU\",\"region\":\"MOW\"}");
        TestGame.start(server.url);
        AtomicReference<MRGSGeoIpInfo> info = new AtomicReference<>();
        AtomicReference<Country> country = new AtomicReference<>();
        AtomicReference<Country> sameCountry = new AtomicReference<>();
        // Three lookups start at once: the geo info and two country fetches.
        MRGService.getGeoIpInfo((geo, error) -> info.set(geo));
        CountryFetcher.fetchCountry(country::set);
        CountryFetcher.fetchCountry(sameCountry::set);

        TestGame.await(() -> info.get() != null && country.get() != null && sameCountry.get() != null);
        assertEquals("RU", info.get().getCountry());
        assertEquals("MOW", info.get().getRegion());
        assertEquals("RU", country.get().country);
        // Two callers at once share the country's one request.
        assertEquals(2, server.requests(GEO).size());
    }

    @Test
    public void emptyGeoReplyGivesTheUnknownError() throws Exception {
        // An empty body with status 200 counts as a failure rather than empty info.
        server.reply(GEO, 200, "");
        TestGame.start(server.url);
        AtomicReference<MRGSError> error = new AtomicReference<>();
        AtomicReference<MRGSGeoIpInfo> info = new AtomicReference<>();
        MRGService.getGeoIpInfo((geo, e) -> {
            info.set(geo);
            error.set(e);
        });

        TestGame.await(() -> error.get() != null);
        assertNull(info.get());
        assertEquals(-111, error.get().getErrorCode());
        assertFalse(error.get().getErrorText().isEmpty());
    }
}
