/*
 * Resets the service's static singletons by reflection, points the service at a test host through
 * a system property and builds the example game's activity, whose lifecycle starts the service.
 * await then runs the main looper so that work posted by other threads can finish. Tests call
 * start in their setup. They call it again whenever the service must be rebuilt from its stored
 * state, because after the singletons are cleared the next access creates fresh ones.
 */
package ru.pelraro.mrgservice;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;
import ru.pelraro.mrgservice.amazon.MRGSAmazon;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.example.ExampleGameActivity;
import ru.pelraro.mrgservice.internal.AgreementCenter;
import ru.pelraro.mrgservice.facebook.MRGSFacebook;
import ru.pelraro.mrgservice.googlegames.MRGSGoogleGames;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClientWrapper;
import ru.pelraro.mrgservice.internal.identifier.OpenUDID;
import ru.pelraro.mrgservice.internal.identifier.VendorIdClientWrapper;
import ru.pelraro.mrgservice.metrics.MetricsCenter;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;
import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.internal.history.HistoryManager;
import ru.pelraro.mrgservice.tracker.Tracker;
import ru.pelraro.mrgservice.vk.MRGSVK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the service as the example game does. Robolectric keeps static state from test to test,
 * so the process-wide singletons are cleared first.
 */
public final class TestGame {
    private TestGame() {
    }

    public static ActivityController<ExampleGameActivity> start(String host) {
        // Each clear needs the exact declared name of the static field. MRGSAdvertisingModule
        // keeps its singleton in "self", not "instance". A renamed field makes start fail with an
        // AssertionError.
        clear(MRGService.class, "instance");
        clear(OpenUDID.class, "instance");
        clear(AdvertisingIdClientWrapper.class, "instance");
        clear(VendorIdClientWrapper.class, "instance");
        clear(TransferManager.class, "instance");
        clear(Tracker.class, "instance");
        clear(MetricsCenter.class, "instance");
        clear(MRGSRemoteConfig.class, "instance");
        clear(MRGSNotificationCenterImpl.class, "instance");
        clear(MRGSMyGamesBilling.class, "instance");
        clear(MRGSFacebookCloudBilling.class, "instance");
        clear(MRGSHuaweiBilling.class, "instance");
        clear(MRGSMyGames.class, "instance");
        clear(MRGSShowcase.class, "instance");
        clear(HistoryManager.class, "instance");
        clear(MRGSAdvertisingModule.class, "self");
        clear(AdvertHistoryManager.class, "instance");
        clear(MRGSCOPPA.class, "instance");
        clear(AgreementCenter.class, "instance");
        clear(MRGSVK.class, "instance");
        clear(MRGSAmazon.class, "instance");
        clear(MRGSGoogleGames.class, "instance");
        clear(MRGSFacebook.class, "instance");
        // MRGSUsers is reused rather than cleared, so only its user id is reset; otherwise an id
        // from an earlier test's sign-in would carry over.
        MRGSUsers.instance().setUserId(null);
        // Set before the activity is built, so it is already in place when the activity's
        // lifecycle starts the service.
        System.setProperty("mrgs.host", host);
        // setup() drives the activity through create, start and resume, so the service's startup
        // begins here. Tests reach the activity through get() on the returned controller.
        return Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    /**
     * Sets a static field to null.
     */
    public static void clear(Class<?> type, String field) {
        clear(type, null, field);
    }

    /**
     * Sets a field of the object (of its class, the type) to null.
     */
    public static void clear(Class<?> type, Object target, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, null);
        } catch (ReflectiveOperationException e) {
            // A missing field, or one that can't be written (a static final one, for example),
            // fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition fails, so a condition that is already
        // true returns at once without running the looper. A false one gets at most about 1000
        // rounds of 10 ms before the assertion fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs the tasks queued on the main looper, which do not run by themselves in a
            // Robolectric test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
