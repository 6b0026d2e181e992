/*
 * Robolectric tests for the timing of ActivityHandler sessions and flushes, stepping the main
 * looper in whole seconds from a fixed wall-clock start. start builds a handler whose config reads
 * the test's fields, and whose callbacks count into them. sessions counts the callback passed to
 * create, sessionStarts counts onSessionStart and flushes counts flush. Each test steps activities
 * through their lifecycle and checks the three counts.
 */
package com.my.tracker.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityHandlerTest {
    /**
     * The fixed start, in seconds. The stored pause time is expected to be this plus the 20 s the
     * activity stayed visible.
     */
    private static final long START_SECONDS = 1_700_000_000L;
    // Buffering period 10 s, session timeout 30 s.
    int sessions;
    int sessionStarts;
    int flushes;
    /**
     * The config reads this on every call, so a test sets it before calling start.
     */
    boolean sendOnSessionStart = true;

    @Test
    public void opensSessionFlushesEachPeriodAndRecordsPauseOnLastStop() throws Exception {
        EventDispatcher.instance = null; // drop one bound to an earlier test's application
        start();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Setting up the first activity opens one session and reports its start, with no flush
        // yet.
        assertCounts(1, 1, 0);
        idle(10);
        assertCounts(1, 1, 1);
        idle(10);
        assertCounts(1, 1, 2);

        activity.pause().stop();
        // After the last stop no further flush comes, even 30 s later.
        idle(30);
        assertCounts(1, 1, 2);
        CountDownLatch done = new CountDownLatch(1);
        // Waits for a task run through MainThread.executeAsync before the stored pause time is
        // read.
        MainThread.executeAsync(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The pause time is stored in seconds: the start plus the two 10 s periods idled before
        // the stop.
        assertEquals(START_SECONDS + 20, RuntimeEnvironment.getApplication()
                .getSharedPreferences(EventDispatcher.PREFERENCES, Context.MODE_PRIVATE)
                .getLong(EventDispatcher.LAST_PAUSE_TIME, -1));
    }

    @Test
    public void otherActivitiesAndAShortBackgroundKeepTheSessionAndItsPeriod() {
        start();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        idle(4);
        // A second activity neither restarts the period nor, when the first stops, ends it.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // 4 + 6 = 10 s after the start the first flush comes, because the second activity keeps
        // the app visible.
        idle(6);
        assertCounts(1, 1, 1);

        idle(2);
        second.pause().stop();
        // The 3 s spent in the background count toward the period: on return, 2 + 3 of its 10 s
        // have passed.
        idle(3);
        second.start();
        // Back within the timeout: the period resumes with the 5 s it had left.
        idle(4);
        assertCounts(1, 1, 1);
        idle(1);
        assertCounts(1, 1, 2);
    }

    @Test
    public void startWithoutSendOnStartFlushesAtOnceAndKeepsTheTimer() {
        sendOnSessionStart = false;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Visible before the handler starts, so it is handed in by hand; a repeat is ignored.
        ActivityHandler handler = start();
        handler.activityResumed(controller.get());
        handler.activityResumed(controller.get());
        // With sending on start off, the new session brings no onSessionStart call, but one flush
        // comes at once.
        assertCounts(1, 0, 1);
        idle(10);
        assertCounts(1, 0, 2);

        // Past the timeout: a new session, and the overdue flush runs at once.
        controller.pause().stop();
        // 40 s in the background is past the 30 s timeout.
        idle(40);
        controller.start();
        assertCounts(2, 0, 3);
        // After the new session the flush still comes every 10 s.
        idle(10);
        assertCounts(2, 0, 4);
    }

    private ActivityHandler start() {
        // The package is instrumented (robolectric.properties), so its wall clock is this one.
        SystemClock.setCurrentTimeMillis(START_SECONDS * 1000);
        TrackerConfig config = new TrackerConfig() {
            @Override
            public int getBufferingPeriod() {
                return 10;
            }

            @Override
            public int getSessionTimeout() {
                return 30;
            }

            @Override
            public boolean shouldSendOnSessionStart() {
                return sendOnSessionStart;
            }
        };
        SessionSender sender = new SessionSender() {
            @Override
            public void onSessionStart() {
                sessionStarts++;
            }

            @Override
            public void flush() {
                flushes++;
            }
        };
        Application application = RuntimeEnvironment.getApplication();
        // Each call of this callback counts as one session.
        ActivityHandler handler = ActivityHandler.create(sender, config, () -> sessions++, application);
        handler.start();
        return handler;
    }

    private void assertCounts(int sessions, int sessionStarts, int flushes) {
        assertEquals("sessions", sessions, this.sessions);
        assertEquals("session starts", sessionStarts, this.sessionStarts);
        assertEquals("flushes", flushes, this.flushes);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by that many seconds, running the tasks that fall due
        // within it.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}
