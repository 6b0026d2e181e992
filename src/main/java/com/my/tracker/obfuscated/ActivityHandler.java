/*
 * Tracks which activities are in the foreground and turns those changes into session starts, a
 * repeating buffering timer and a recorded background time. Lifecycle callbacks registered by
 * start(), plus calls to activityResumed, feed activityStarted and activityStopped. The timer
 * loops through bufferTimeoutTask, onTimerTick, sessionSender.flush, sendPending, delayedStartTask
 * and scheduleTimer, so it repeats every buffering period while timerActive stays true. pausedAt,
 * timerDeadline and the activity map are shared by the main-thread methods, and timerActive is
 * atomic because sendPending may run on any thread.
 */
package com.my.tracker.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.AnyThread;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks started activities and drives the buffering timer and session start/end.
 */
public final class ActivityHandler {
    /**
     * Used as a set of foreground activities, and every value stored is TRUE; weak keys let an
     * activity that is never stopped drop out once it is garbage collected.
     */
    @NonNull
    final Map<Activity, Boolean> foregroundActivities = new WeakHashMap<>();
    @NonNull
    final Handler handler = MainThread.handler;
    @NonNull
    final Runnable bufferTimeoutTask;
    @NonNull
    final SessionSender sessionSender;
    @NonNull
    final TrackerConfig config;
    @NonNull
    final SessionState sessionState;
    @NonNull
    final AtomicBoolean timerActive = new AtomicBoolean();
    @NonNull
    final Application application;

    /**
     * Zero at first, so on the first start now minus pausedAt is far past any session timeout and
     * a new session begins.
     */
    long pausedAt = 0;
    /**
     * Zero at first, so if no new session returns early, the remaining time is negative and a tick
     * fires at once.
     */
    long timerDeadline = 0;

    @NonNull
    final Runnable delayedStartTask;

    @NonNull
    final Runnable sessionEndTask;

    private ActivityHandler(@NonNull final SessionSender sessionSender,
                            @NonNull final TrackerConfig config,
                            @NonNull final SessionState sessionState,
                            @NonNull final Application application) {
        this.sessionSender = sessionSender;
        this.config = config;
        this.sessionState = sessionState;
        this.application = application;
        this.bufferTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Skips a run that arrives after activityStopped has switched the timer off.
                if (timerActive.get()) {
                    onTimerTick();
                }
            }
        };

        this.delayedStartTask = new Runnable() {
            @Override
            public void run() {
                scheduleTimer(TimeUtil.toMillis(config.getBufferingPeriod()));
            }
        };

        this.sessionEndTask = new Runnable() {
            @Override
            public void run() {
                EventDispatcher.getInstance(application).setLastPauseTime(TimeUtil.fromMillis(pausedAt));
            }
        };
    }

    /**
     * Registers itself to receive activity lifecycle callbacks.
     */
    @AnyThread
    public void start() {
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    /**
     * Creates a new instance.
     *
     * @param sessionSender  instance
     * @param sessionState   instance
     * @param config         instance
     * @param application    application
     *
     * @return  new instance
     */
    @NonNull
    public static ActivityHandler create(@NonNull final SessionSender sessionSender,
                                         @NonNull final TrackerConfig config,
                                         @NonNull final SessionState sessionState,
                                         @NonNull final Application application) {
        return new ActivityHandler(sessionSender, config, sessionState, application);
    }

    @UiThread
    void scheduleTimer(final long ms) {
        // Removing any pending run first keeps at most one timeout queued.
        handler.removeCallbacks(bufferTimeoutTask);
        timerActive.set(true);
        handler.postDelayed(bufferTimeoutTask, ms);
        // Stores the absolute deadline so a later return to the foreground can resume only the
        // remaining time.
        timerDeadline = System.currentTimeMillis() + ms;
    }

    @UiThread
    void activityStarted(@NonNull final Activity activity) {
        // put returns null only for an activity not already tracked, so a repeated start of the
        // same activity is ignored; size at most 1 means it is the only foreground activity, so
        // the app has just come to the foreground.
        if (foregroundActivities.put(activity, Boolean.TRUE) == null && foregroundActivities.size() <= 1) {
            final long now = System.currentTimeMillis();
            // Example: with a 30 s timeout and pausedAt 40 s ago, 40000 >= 30000 starts a new
            // session.
            if (now - pausedAt >= TimeUtil.toMillis(config.getSessionTimeout())) {
                // Start a new session when the app stayed in background long enough
                sessionState.newSession();

                if (config.shouldSendOnSessionStart()) {
                    sessionSender.onSessionStart();
                    scheduleTimer(TimeUtil.toMillis(config.getBufferingPeriod()));
                    return;
                }
            }

            // Example: a deadline 5 s ahead gives 5000 and the timer is rescheduled for 5000 ms; a
            // deadline already passed ticks now, and timerActive is set first because sendPending
            // only continues the loop when it is true.
            final long remindMs = timerDeadline - now;
            if (remindMs <= 0){
                timerActive.set(true);
                onTimerTick();
            } else {
                scheduleTimer(remindMs);
            }
        }
    }

    /**
     * Registers a foreground activity for lifecycle tracking.
     *
     * @param activity  to add
     */
    @AnyThread
    public void activityResumed(@NonNull final Activity activity) {
        MainThread.execute(new Runnable() {
            @Override
            public void run() {
                ActivityHandler.this.activityStarted(activity);
            }
        });
    }

    @UiThread
    void activityStopped(@NonNull final Activity activity) {
        // Ignores activities that were never recorded as started.
        if (foregroundActivities.remove(activity) == null) {
            return;
        }

        // Other activities are still in the foreground, so the app has not gone to the background.
        if (!foregroundActivities.isEmpty()) {
            return;
        }

        timerActive.set(false);
        handler.removeCallbacks(bufferTimeoutTask);

        // Read later by activityStarted to judge the session timeout and by sessionEndTask as the
        // last pause time.
        pausedAt = System.currentTimeMillis();
        MainThread.executeAsync(sessionEndTask);
    }

    @UiThread
    void onTimerTick() {
        Logger.log("ActivityHandler: timer tick for buffering period");
        sessionSender.flush();
        sendPending();
    }

    @AnyThread
    public void sendPending() {
        if (!timerActive.get()) {
            return;
        }

        // Returns to the main thread, where delayedStartTask schedules the next full buffering
        // period.
        MainThread.execute(delayedStartTask);
    }

    private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityPaused(@NonNull final Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityResumed(@NonNull final Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityStopped(@NonNull final Activity activity) {
            activityStopped(activity);
        }

        @Override
        public void onActivityStarted(@NonNull final Activity activity) {
            activityStarted(activity);
        }

        @Override
        public void onActivityDestroyed(@NonNull final Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {
            // Do nothing
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {
            // Do nothing
        }
    }
}
