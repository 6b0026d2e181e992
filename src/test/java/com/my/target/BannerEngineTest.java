/*
 * Robolectric tests for BannerEngine against a local AdServer whose paths are slot names under a
 * host URL: slot three on the root host asks for /three/. They pin how many banners a format
 * section yields for a given count, when a mediation result alone is a result, and how the hosts
 * are tried in order.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerEngineTest {

    /**
     * Three banners under standard, the format name that every AdConfig here uses.
     */
    private static final String THREE = "{\"standard\":{\"banners\":[{\"image\":\"http://a/1\"},{\"image\":\"http://a/2\"},{\"image\":\"http://a/3\"}]}}";
    private static final String MEDIATION = "\"mediation\":{\"networks\":[{\"name\":\"n\"}]}";

    private AdServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdServer(Map.of(
                "/three/", THREE,
                "/skips/", "{\"standard\":{\"banners\":[1,{\"icon\":\"http://a/i\"}]}}",
                "/onlyNumbers/", "{\"standard\":{\"banners\":[1]}}",
                "/empty/", "{\"standard\":{\"banners\":[]}," + MEDIATION + "}",
                "/mediation/", "{" + MEDIATION + "}",
                "/noNetworks/", "{\"mediation\":{}}",
                "/text/three/", "not json"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * With no hosts given, the server root is the only host. The request callback overrides
     * nothing.
     */
    private BannerResultSet load(String slot, AdConfig config, BannerResultSet cached, String... hosts) {
        return BannerEngine.create().loadBanners(slot, new AdRequestParams(), cached, config, new AdRequest.RequestCallback() { },
                new AdRequest(), hosts.length == 0 ? List.of(server.url()) : Arrays.asList(hosts), RuntimeEnvironment.getApplication());
    }

    private static AdConfig config(int count, boolean mediation) {
        return new AdConfig("standard", count, 0, mediation);
    }

    @Test
    public void loadBannersAppendsTheFormatSectionCappedAtTheCount() {
        BannerResultSet cached = BannerResultSet.newResultSet();
        cached.addBanner(BannerData.newBanner());

        // Count 2 takes two of the three served banners and appends them to the cached set, which
        // already holds one: 1 + 2 = 3. Index 2 is therefore the second served banner.
        BannerResultSet result = load("three", config(2, true), cached);

        assertSame(cached, result);
        assertEquals(3, result.getBannerCount());
        assertEquals("http://a/2", result.getBanners().get(2).getImage().getUrl());
    }

    @Test
    public void fillBannerWrapsOneBanner() throws Exception {
        BannerContainer result = BannerEngine.create().fillBanner(new JSONObject("{\"icon\":\"http://a/i\"}"),
                new AdRequestParams(), config(5, false), RuntimeEnvironment.getApplication());

        assertEquals(1, result.getBannerCount());
        assertEquals("http://a/i", ((BannerResultSet) result).getBanners().get(0).getIcon().getUrl());
    }

    @Test
    public void bannerCountRules() {
        // Count 0 still yields one banner, and count 8 is cut to the three served.
        assertEquals(1, load("three", config(0, false), null).getBannerCount());
        assertEquals(3, load("three", config(8, false), null).getBannerCount());
        // A non-object entry uses up one of the count.
        assertEquals(1, load("skips", config(2, false), null).getBannerCount());
        // With count 1 the leading number takes the whole count, so no banner is parsed and the
        // result is null.
        assertNull(load("skips", config(1, false), null));
        // A section holding only non-object entries gives null whatever the count.
        assertNull(load("onlyNumbers", config(5, false), null));
    }

    @Test
    public void mediationOnlyWhenTheSectionIsAbsent() {
        // With only a mediation section and the mediation flag set, an empty but valid result
        // comes back.
        BannerResultSet result = load("mediation", config(1, true), null);
        assertEquals(0, result.getBannerCount());
        assertTrue(result.getMediationResult().isValid());

        assertNull(load("mediation", config(1, false), null));
        assertNull(load("noNetworks", config(1, true), null));
        // A banners section that is present, even when empty, rules out the mediation-only result.
        assertNull(load("empty", config(1, true), null));
    }

    @Test
    public void hostsAreTriedInTurnUntilOneAnswersJson() {
        String url = server.url();

        // The missing host answers 404 and the text host answers with non-JSON, so both are passed
        // over. The third host succeeds, and the recorded paths show that the fourth is never
        // asked.
        assertEquals(3, load("three", config(3, false), null, url + "missing/", url + "text/", url, url).getBannerCount());
        assertEquals(List.of("/missing/three/", "/text/three/", "/three/"), server.paths);
        // Failing on every host gives null, and so does a null host list.
        assertNull(load("three", config(3, false), null, url + "missing/"));
        assertNull(BannerEngine.create().loadBanners("three", new AdRequestParams(), null, config(3, false),
                new AdRequest.RequestCallback() { }, new AdRequest(), null, RuntimeEnvironment.getApplication()));
    }
}
