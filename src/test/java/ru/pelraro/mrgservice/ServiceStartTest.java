/*
 * Checks what MRGService.service sets up when TestGame.start runs: the app id and secret, the
 * host, the tracked current activity, the created modules and the device id. Tests that only
 * inspect start-up state point at HOST, a local address, and one test that needs answers uses a
 * TestServer and stops it in finally. The last test drives ResultReceiverActivity, the relay that
 * starts a destination for result and passes the result back through a ResultReceiver.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mrgservice.example.ExampleGameActivity;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;
import ru.pelraro.mrgservice.utils.ResultReceiverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
    private static final String HOST = "http://127.0.0.1:9/";

    @Test
    public void startSetsTheGameUpAndTracksItsActivity() {
        ActivityController<ExampleGameActivity> game = TestGame.start(HOST);

        assertTrue(MRGService.isInitialized());
        assertEquals("example-app", MRGSApplication.instance().getAppId());
        assertEquals("example-secret", MRGSApplication.getInstance().getAppSecret());
        assertEquals(HOST, MRGService.getMRGSHost().getMRGSHost());
        // getHost is HOST without its scheme.
        assertEquals("127.0.0.1:9/", MRGService.getMRGSHost().getHost());
        assertSame(game.get(), MRGService.instance().getCurrentActivity());

        // A newly resumed activity becomes the current one; once it is destroyed, the current
        // activity is null rather than the earlier game.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        assertSame(next.get(), MRGService.instance().getCurrentActivity());
        next.pause().stop().destroy();
        assertNull(MRGService.instance().getCurrentActivity());
    }

    @Test
    public void startWithoutTheHostStaysUnstarted() {
        // Clears the service singleton, so this start does not find it already set up by an
        // earlier test.
        TestGame.clear(MRGService.class, "instance");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Both bundles are empty, so no host is given and start is expected to stop before
        // initializing.
        MRGService.service(game, "example-app", "example-secret", new Bundle(), new Bundle());

        assertFalse(MRGService.isInitialized());
    }

    @Test
    public void startCreatesTheModulesAndPassesTheGamesStartOn() throws Exception {
        TestServer server = new TestServer();
        try {
            TestGame.start(server.url);

            assertNotNull(MRGSMyGames.getInstance());
            assertNotNull(MRGSMyComSupport.getMyComSupport());
            assertTrue(MRGSAdvertisingModule.isInitialized());
            // The showcase module loads its content when the game starts.
            server.await("/api/example-app/iuas/check/campaign/", 1);
        } finally {
            server.stop();
        }
    }

    @Test
    public void deviceIdIsGeneratedWithoutAdvertisingOrVendorIdAndKept() throws Exception {
        TestGame.start(HOST);

        // With neither an advertising id nor a vendor id, an id is generated, stored under
        // OpenUdid and returned again on the next call.
        String generated = openUDID();
        assertNotNull(generated);
        assertEquals(generated, MRGS.getUserDefaults("OpenUdid", null));
        assertEquals(generated, openUDID());
    }

    @Test
    public void storedDeviceIdIsReused() throws Exception {
        TestGame.start(HOST);
        // commit writes synchronously, so the stored id is in place before openUDID reads it.
        MRGService.getSharedPreferences("open_udid_cache").edit().putString("openUdid", "stored-id").commit();

        assertEquals("stored-id", openUDID());
    }

    /**
     * getOpenUDID answers on a callback; this waits until a non-null id has arrived and returns
     * it.
     */
    private static String openUDID() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        MRGSDevice.instance().getOpenUDID(result::set);
        TestGame.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void relayStartsTheDestinationOnceAndPassesItsResult() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Bundle> results = new ArrayList<>();
        // With a null handler, send runs onReceiveResult on the sending thread.
        ResultReceiverActivity.startIntentForResult(game, new Intent("pick"), new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultData);
            }
        });
        // The game starts only the relay; the relay starts the pick destination itself.
        Intent relayIntent = shadowOf(game).getNextStartedActivity();

        ActivityController<ResultReceiverActivity> relay = Robolectric.buildActivity(ResultReceiverActivity.class, relayIntent).setup();
        // Cycling through pause, stop, restart, start and resume must not start the destination
        // again, so only one pick is seen.
        relay.pause().stop().restart().start().resume();
        List<Intent> picks = destinationsStarted(relay.get());
        assertEquals(1, picks.size());
        shadowOf(relay.get()).receiveResult(picks.get(0), Activity.RESULT_OK, new Intent().putExtra("item", 3));
        // The destination's whole result intent comes back, stored under RESULT in the bundle.
        assertEquals(3, ((Intent) results.get(0).getParcelable(ResultReceiverActivity.RESULT)).getIntExtra("item", 0));

        // A new relay built from the same intent starts its own pick, but recreate, which brings
        // back saved state, starts none.
        ActivityController<ResultReceiverActivity> recreated = Robolectric.buildActivity(ResultReceiverActivity.class, relayIntent).setup();
        assertEquals(1, destinationsStarted(recreated.get()).size());
        recreated.recreate();
        assertEquals(0, destinationsStarted(recreated.get()).size());
    }

    private static List<Intent> destinationsStarted(Activity activity) {
        List<Intent> started = new ArrayList<>();
        // Drains every activity started for result and keeps only the pick ones.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("pick".equals(next.intent.getAction())) {
                started.add(next.intent);
            }
        }
        return started;
    }
}
