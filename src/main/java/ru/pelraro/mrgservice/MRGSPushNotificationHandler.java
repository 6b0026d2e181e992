/*
 * Holds the game's push delegates behind wrappers and starts the push token request. Each wrapper
 * keeps one volatile game delegate that can be swapped at any time. An event is logged and
 * forwarded when a delegate is set; otherwise it is logged and dropped, and nothing is queued for
 * later. The remote wrapper is a static field here, while the notification center keeps its own
 * local wrappers. runService relies on MRGSPushMessaging being set up, which the notification
 * center's constructor does before calling it.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.mrgservice.internal.MRGSPushMessaging;

/**
 * The game's push notification delegates, and the push service that asks for the device's push
 * token.
 */
public final class MRGSPushNotificationHandler {
    private static final String TAG = "MRGSPushNotificationHandler";

    /**
     * One wrapper for the whole process. getDelegate hands out this wrapper, so callers always get
     * a non-null target, even before the game sets one.
     */
    private static final MRGSPushNotificationDelegateWrappter remoteDelegate =
            new MRGSPushNotificationDelegateWrappter("Remote");

    private MRGSPushNotificationHandler() {
    }

    /**
     * Told of each notification shown.
     */
    public interface MRGSPushNotificationExDelegate {
        void onReceivedNotification(@NonNull MRGSPushNotification notification);
    }

    /**
     * Told of the notifications shown together, when they fell due at once.
     */
    public interface MRGSPushNotificationExGroupDelegate {
        void onReceivedNotifications(@NonNull List<MRGSPushNotification> notifications);
    }

    /**
     * Hands the events on to the game's delegate, once it is set.
     */
    public static class MRGSPushNotificationDelegateWrappter implements MRGSPushNotificationExDelegate {
        @NonNull
        private final String name;
        @Nullable
        private volatile MRGSPushNotificationExDelegate delegate;

        public MRGSPushNotificationDelegateWrappter(@NonNull String name) {
            this.name = name;
        }

        public void setDelegate(@Nullable MRGSPushNotificationExDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onReceivedNotification(@NonNull MRGSPushNotification notification) {
            // The volatile field is read once, so a setDelegate(null) from another thread between
            // the check and the call cannot make the call land on null.
            MRGSPushNotificationExDelegate target = delegate;
            MRGSLog.d(TAG + " " + name + " notification " + notification.getId() + (target == null ? ", no delegate" : ""));
            if (target != null) {
                target.onReceivedNotification(notification);
            }
        }
    }

    /**
     * Does the same forwarding as the single-notification wrapper, for the list of notifications
     * that fell due together.
     */
    public static class MRGSPushNotificationGroupDelegateWrapper implements MRGSPushNotificationExGroupDelegate {
        @NonNull
        private final String name;
        @Nullable
        private volatile MRGSPushNotificationExGroupDelegate delegate;

        public MRGSPushNotificationGroupDelegateWrapper(@NonNull String name) {
            this.name = name;
        }

        public void setDelegate(@Nullable MRGSPushNotificationExGroupDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onReceivedNotifications(@NonNull List<MRGSPushNotification> notifications) {
            // Read once, for the same reason as in the single-notification wrapper.
            MRGSPushNotificationExGroupDelegate target = delegate;
            MRGSLog.d(TAG + " " + name + " " + notifications.size() + " notifications" + (target == null ? ", no delegate" : ""));
            if (target != null) {
                target.onReceivedNotifications(notifications);
            }
        }
    }

    @NonNull
    public static MRGSPushNotificationExDelegate getDelegate() {
        return remoteDelegate;
    }

    public static void setDelegate(@Nullable MRGSPushNotificationExDelegate delegate) {
        remoteDelegate.setDelegate(delegate);
    }

    /**
     * Asks the push messaging (set up by the notification center) for the push token; with none,
     * remote pushes cannot reach the device.
     */
    public static void runService() {
        MRGSPushMessaging.getInstance().getToken(token -> {
            // A null token is only recorded as an integration problem; nothing here retries the
            // request.
            if (token == null) {
                MRGSIntegrationCheck.getInstance().addProblems(TAG, "no push token, remote notifications are off");
            } else {
                MRGSLog.d(TAG + " push token " + token);
            }
        });
    }
}
