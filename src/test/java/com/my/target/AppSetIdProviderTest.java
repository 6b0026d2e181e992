/*
 * Robolectric tests for AppSetIdProvider: the asid and asis parameters it reports, and what it
 * leaves in AppSetIdStore. The device's app set id is set through a static field on AppSet reached
 * by reflection. collect runs collectData on a separate thread and joins it, then runs an empty
 * task on ThreadUtils.executor and waits for it before params is read.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSetIdStore store = AppSetIdStore.getInstance(context);

    @After
    public void clearDeviceId() throws Exception {
        // Clears the device id after each test, so the next test starts without one.
        setDeviceIdInfo(null);
    }

    /** Collects on a worker thread and waits for the app set answer on ThreadUtils.executor. */
    private Map<String, String> collect(AppSetIdProvider provider) throws Exception {
        Thread worker = new Thread(() -> provider.collectData(context));
        worker.start();
        worker.join();
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        ThreadUtils.executor.execute(drained);
        drained.get();
        return provider.params;
    }

    @Test
    public void collectDataReportsTheAppSetIdAndStoresIt() throws Exception {
        // Stored values that the device's answer should replace.
        store.setAppSetId("old");
        store.setAppSetScope(1);
        setDeviceIdInfo(new AppSetIdInfo("new", 2));

        assertEquals(Map.of("asid", "new", "asis", "2"), collect(new AppSetIdProvider()));
        assertEquals("new", store.getAppSetId());
        assertEquals(2, store.getAppSetScope());
    }

    @Test
    public void withoutAnIdTheStoredOnesAreReportedAndKept() throws Exception {
        // With no device id and nothing stored, nothing is reported.
        assertTrue(collect(new AppSetIdProvider()).isEmpty());

        store.setAppSetId("old");
        store.setAppSetScope(1);

        assertEquals(Map.of("asid", "old", "asis", "1"), collect(new AppSetIdProvider()));
        assertEquals("old", store.getAppSetId());
        assertEquals(1, store.getAppSetScope());
    }

    @Test
    public void collectsOnlyOffTheMainThreadAndOnce() throws Exception {
        setDeviceIdInfo(new AppSetIdInfo("first", 1));
        AppSetIdProvider provider = new AppSetIdProvider();
        // Called on the test's main thread, collectData adds nothing to params.
        provider.collectData(context);
        assertTrue(provider.params.isEmpty());

        collect(provider);
        // Changing the device id after a collection must not change what the same provider reports
        // on a second collection.
        setDeviceIdInfo(new AppSetIdInfo("second", 1));

        assertEquals(Map.of("asid", "first", "asis", "1"), collect(provider));
    }

    /** The id the device's app set service hands out (the stand-in's own field), or none. */
    private static void setDeviceIdInfo(AppSetIdInfo info) throws ReflectiveOperationException {
        java.lang.reflect.Field field = AppSet.class.getDeclaredField("deviceIdInfo");
        field.setAccessible(true);
        field.set(null, info);
    }
}
