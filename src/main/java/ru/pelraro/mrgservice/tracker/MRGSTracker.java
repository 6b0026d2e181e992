/*
 * Public static entry point for tracking: both methods forward their argument unchanged to the
 * shared Tracker instance, and the private constructor prevents instantiation.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.annotation.NonNull;

public final class MRGSTracker {
    private MRGSTracker() {
    }

    public static void trackEvent(@NonNull final MRGSTrackerEvent event) {
        Tracker.getInstance().trackEvent(event);
    }

    public static void trackUserProfile(@NonNull final MRGSTrackerUserProfile event) {
        Tracker.getInstance().trackUserProfile(event);
    }
}
