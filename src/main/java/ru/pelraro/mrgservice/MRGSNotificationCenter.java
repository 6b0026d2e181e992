package ru.pelraro.mrgservice;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Provides access to the notification center and its individual components (eg: {@link MRGSPushNotification}).
 * <p>
 * @see MRGSPushNotification
 */
public interface MRGSNotificationCenter  {
    /**
     * Interface fields are implicitly public static final, so these strings are compile-time
     * constants and are copied into calling code when it is compiled.
     */
    @NonNull static String DEFAULT_CHANNEL_ID = "MRGS_DEFAULT_CHANNEL";
    @NonNull static String DEFAULT_CHANNEL_NAME = "Default";
    @NonNull static String DEFAULT_GROUP_ID = "MRGS_DEFAULT_CHANNEL_GROUP";
    @NonNull static String DEFAULT_GROUP_NAME = "Default";

    /**
     * These values are distinct codes, not bit flags. ALL is 1, not LOCAL | REMOTE (2 | 3 == 3),
     * so pass exactly one of them and never combine them.
     */
    int NOTIFICATIONS_TYPE_ALL = 1;
    int NOTIFICATIONS_TYPE_LOCAL = 2;
    int NOTIFICATIONS_TYPE_REMOTE = 3;

    /**
     * SOURCE retention means only lint checks this at build time. At runtime any int reaches the
     * implementation unchecked.
     */
    @IntDef({NOTIFICATIONS_TYPE_ALL, NOTIFICATIONS_TYPE_LOCAL, NOTIFICATIONS_TYPE_REMOTE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {
    }

    /**
     * Create and send local push notification
     */
    void addLocalPush(@NonNull MRGSPushNotification localPush);

    /**
     * Check auth notifications
     *
     * @param context application context
     * @return true if authorized
     */
    boolean areNotificationsEnabled(@NonNull Context context);

    /**
     * Create push notification channel
     *
     * @param context application context
     * @param channel MRGSPushNotificationChannel
     */
    void createNotificationChannel(@NonNull Context context, @NonNull MRGSPushNotification.MRGSPushNotificationChannel channel);

    /**
     * Create push notification group
     *
     * @param context application context
     * @param group MRGSPushNotificationChannelsGroup
     */
    void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSPushNotification.MRGSPushNotificationChannelsGroup group);

    /**
     * Delete push notification channel
     *
     * @param context application context
     * @param id full id of channel with group
     */
    void deleteNotificationChannel(@NonNull Context context, @NonNull String id);

    /**
     * Delete push notification group
     *
     * @param context application context
     * @param id group id
     */
    void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String id);

    /**
     * Disable notifications
     *
     * @param notificationsType nonnull {@link NotificationType}
     */
    void disableNotifications(@NotificationType int notificationsType);

    /**
     * Enable notifications
     *
     * @param notificationsType nonnull {@link NotificationType}
     */
    void enableNotifications(@NotificationType int notificationsType);

    /**
     * Gets all pending local push notifications.
     *
     * @return MRGSList containing all local pushes.
     */
    @NonNull MRGSList getAllLocalPushes();

    /**
     * Get local delegate
     *
     * @return delegate for local pushes notifications
     */
    @NonNull MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getLocalDelegate();

    /**
     * Get local group delegate
     *
     * @return delegate for group local pushes notifications
     */
    @NonNull MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate getLocalGroupDelegate();

    /**
     * Gets a pending local push notification with the entered {@code notificationId}.
     *
     * @param notificationId Notification ID to be found.
     * @return {@link MRGSPushNotification} with corresponding ID or null if it was not found.
     */
    @Nullable MRGSPushNotification getLocalPush(int notificationId);

    /**
     * Gets all notification channel groups
     *
     * @param context application context
     * @return List of all notification channel groups
     */
    @NonNull
    List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> getNotificationChannelGroups(@NonNull Context context);

    /**
     * Gets all notification channels
     *
     * @param context application context
     * @return List of all notification channels
     */
    @NonNull
    List<MRGSPushNotification.MRGSPushNotificationChannel> getNotificationChannels(@NonNull Context context);

    /**
     * Gets push icon
     *
     * @return string with path to push icon
     */
    @Nullable String getPushIcon();

    /**
     * Gets large push icon
     *
     * @return string with path to large push icon
     */
    @Nullable String getPushLargeIcon();

    /**
     * Get delegate-singleton for push status from server
     *
     * @return singleton delegate for remote push status from server
     */
    @NonNull MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getRemoteDelegate();

    /**
     * Checks if notification channel was created
     *
     * @param context application context
     * @param id full id of channel with group
     * @return true if channel exists
     */
    boolean isNotificationChannelExists(@NonNull Context context, @NonNull String id);

    /**
     * Checks if notification group was created
     *
     * @param context application context
     * @param id group id
     * @return true if group exists
     */
    boolean isNotificationGroupExists(@NonNull Context context, @NonNull String id);

    /**
     * Check if notifications of the given type are enabled
     *
     * @param notificationsType nonnull {@link NotificationType}
     * @return true if enabled
     */
    boolean isNotificationsEnabled(@NotificationType int notificationsType);

    /**
     * Removes a local push notification with the same {@code id} from the user's queue.
     *
     * @param notificationId Notification ID to be removed.
     */
    void removeLocalPush(int notificationId);


    /**
     * Set local push notification delegate
     *
     * @param delegate Local delegate
     */
    void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate);

    /**
     * Set local group push notification delegate
     *
     * @param delegate Local group delegate
     */
    void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate delegate);

    /**
     * Set remote push notification delegate
     *
     * @param delegate Remote delegate
     */
    void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate);
}
