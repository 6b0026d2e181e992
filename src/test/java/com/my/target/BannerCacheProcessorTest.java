/*
 * Robolectric tests for BannerCacheProcessor and DownloadManager against a local AdServer. Each
 * test banner is parsed from JSON whose six media URLs point under a per-policy prefix. The
 * server's recorded paths under that prefix then show which files were fetched for the cache
 * policy given as the third AdConfig argument. Other tests cover result sets without banners and
 * repeated downloads.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BannerCacheProcessorTest {

    private static final List<String> FILES = List.of("image", "icon", "card", "choices", "ctc", "video");

    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        // Serves every file under prefixes 0 to 3, with the file name as its body, so any fetch
        // succeeds and is recorded.
        Map<String, String> bodies = new HashMap<>();
        for (int policy = 0; policy < 4; policy++) {
            for (String file : FILES) {
                bodies.put("/" + policy + "/" + file, file);
            }
        }
        server = new AdServer(bodies);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private BannerResultSet banners(String prefix, boolean cacheableVideo) throws Exception {
        BannerResultSet set = BannerResultSet.newResultSet();
        BannerData banner = BannerData.newBanner();
        String p = server.url() + prefix + "/";
        BannerJsonParser.newParser(new AdRequestParams(), new AdConfig("standard", 1, 0, false), context).parseBanner(new JSONObject(
                "{\"image\":\"" + p + "image\",\"icon\":\"" + p + "icon\",\"ctcIcon\":\"" + p + "ctc\",\"cards\":[{\"image\":\"" + p + "card\"}],"
                        + "\"adChoices\":{\"icon\":\"" + p + "choices\"},\"video\":{\"url\":\"" + p + "video\",\"cacheable\":" + cacheableVideo + "}}"), banner);
        set.addBanner(banner);
        return set;
    }

    private Set<String> loaded(String prefix) {
        Set<String> files = new HashSet<>();
        for (String path : server.paths) {
            if (path.startsWith("/" + prefix + "/")) {
                // Cuts the leading slash, the prefix and the next slash: for prefix 2, /2/video
                // becomes video. The set merges repeated fetches.
                files.add(path.substring(prefix.length() + 2));
            }
        }
        return files;
    }

    @Test
    public void eachCachePolicyLoadsItsMedia() throws Exception {
        // The index is the policy. 0 loads everything, 1 loads every image but not the video, 2
        // only the ctc icon and the video, 3 only the ctc icon; the ctc icon is loaded under every
        // policy.
        List<Set<String>> expected = List.of(
                Set.copyOf(FILES),
                Set.of("image", "icon", "card", "choices", "ctc"),
                Set.of("ctc", "video"),
                Set.of("ctc"));
        for (int policy = 0; policy < 4; policy++) {
            BannerResultSet set = banners(String.valueOf(policy), true);
            AdConfig config = new AdConfig("standard", 1, policy, false);

            // When banners are present, processCache hands back the same set it was given.
            assertSame(set, BannerCacheProcessor.create().processCache(set, config, context));
            assertEquals("policy " + policy, expected.get(policy), loaded(String.valueOf(policy)));
        }
    }

    @Test
    public void videoThatIsNotCacheableIsNotLoaded() throws Exception {
        // Policy 2 would otherwise load the video, so with cacheable false only ctc is left.
        BannerCacheProcessor.create().processCache(banners("2", false), new AdConfig("standard", 1, 2, false), context);

        assertEquals(Set.of("ctc"), loaded("2"));
    }

    @Test
    public void withoutBannersOnlyAValidMediationResultIsKept() {
        // With no banners, null is expected both without a mediation result and with one that has
        // no networks; adding one network makes the same set come back.
        AdConfig config = new AdConfig("standard", 1, 0, true);
        BannerResultSet set = BannerResultSet.newResultSet();
        assertNull(BannerCacheProcessor.create().processCache(set, config, context));

        set.setMediationResult(new MediationResult());
        assertNull(BannerCacheProcessor.create().processCache(set, config, context));

        set.getMediationResult().networks.add(new JSONObject());
        assertSame(set, BannerCacheProcessor.create().processCache(set, config, context));
    }

    @Test
    public void downloadsAreCachedAndFailuresGiveNull() {
        String url = server.url() + "0/video";
        // The first load fetches once. The second returns the same path without a request, so
        // paths stays at 1. Each missing URL gives null and is requested again every time, which
        // takes the count to 3.
        String path = DownloadManager.getInstance().load(url, null, context);

        assertEquals(path, DownloadManager.getInstance().load(url, null, context));
        assertEquals(1, server.paths.size());
        assertNull(DownloadManager.getInstance().load(server.url() + "missing", null, context));
        assertNull(DownloadManager.getInstance().load(server.url() + "missing", null, context));
        assertEquals(3, server.paths.size());
    }
}
