/*
 * A process-wide singleton that forwards nearly every notification call to a backing center picked
 * at initialization, while keeping the local and remote delegate handling itself.
 * initialize(Bundle) builds a Facebook-backed center when the "billing" option equals
 * "facebook-cloud" and a default center otherwise; the default one is given the same two local
 * delegate wrappers that setLocalDelegate and setLocalGroupDelegate update. The no-argument
 * initialize reads options from the settings file through the app context first. Forwarding
 * methods dereference base directly, so an initialize call must succeed before them or they throw
 * NullPointerException.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.mrgservice.internal.facebook.FacebookNotificationCenter;

/**
 * Needs for dependency with showcase
 */
public class MRGSNotificationCenterImpl implements MRGSNotificationCenter {
    private static final String TAG = "MRGSNotification";
    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a non-null reference to a half-built object.
     */
    private static volatile MRGSNotificationCenter instance = null;

    /**
     * The wrapper is fixed for the instance's life; setLocalDelegate changes the delegate inside
     * it, not this field, so the reference handed to the default center stays the one callers
     * update.
     */
    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate =
            new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Local");
    private final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate =
            new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper("Local");

    /**
     * Null until initialize succeeds; a failed initialize leaves the previous value in place,
     * because the assignment never runs when the constructor throws.
     */
    private MRGSNotificationCenter base;

    private MRGSNotificationCenterImpl() {}

    /**
     * Locks only while the instance is still null, so calls after creation skip synchronization.
     */
    public static MRGSNotificationCenter getInstance() {
        if (instance == null ) {
            synchronized (MRGSNotificationCenterImpl.class) {
                if (instance == null ) {
                    instance = new MRGSNotificationCenterImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Selects the notification center implementation from the options
     * @param options bundle with options
     */
    public static boolean initialize(@Nullable Bundle options) {
        // The cast holds because getInstance only ever creates this class; calling initialize
        // again replaces base with a new backing center.
        MRGSNotificationCenterImpl instance = (MRGSNotificationCenterImpl) getInstance();
        try {
            // With billing "facebook-cloud" the Facebook center is used; with null options or any
            // other billing value the default center is built and receives the options as given,
            // possibly null.
            if (options != null &&
                    "facebook-cloud".equals(options.getString("billing"))) {
                instance.base = new FacebookNotificationCenter(options);
            } else {
                instance.base = new NotificationCenterDefault(instance.singleDelegate, instance.groupDelegate, options);
            }
        } catch (Throwable e) {
            MRGSLog.d(TAG + " Initialized failed: " + e);
            return false;
        }
        return true;
    }

    /**
     * Framework status of push icons
     * @return framework status
     */
    static boolean isInitialized() {
        MRGSNotificationCenterImpl instance = (MRGSNotificationCenterImpl) getInstance();
        // Both icon paths must be non-null as well, so a backing center without configured icons
        // counts as not initialized.
        return instance.base != null && instance.getPushIcon() != null && instance.getPushLargeIcon() != null;
    }

    @Override
    public void addLocalPush(@NonNull MRGSPushNotification localPush) {
        base.addLocalPush(localPush);
    }

    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        return base.areNotificationsEnabled(context);
    }

    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSPushNotification.MRGSPushNotificationChannel channel) {
        base.createNotificationChannel(context, channel);
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSPushNotification.MRGSPushNotificationChannelsGroup group) {
        base.createNotificationChannelGroup(context, group);
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String id) {
        base.deleteNotificationChannel(context, id);
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String id) {
        base.deleteNotificationChannelGroup(context, id);
    }

    @Override
    public void disableNotifications(int notificationsType) {
        base.disableNotifications(notificationsType);
    }

    @Override
    public void enableNotifications(@NotificationType int notificationsType) {
        base.enableNotifications(notificationsType);
    }

    @Override
    @NonNull
    public MRGSList getAllLocalPushes() {
        return base.getAllLocalPushes();
    }

    /**
     * Returns the wrapper, not the delegate passed to setLocalDelegate, so the result is never
     * null even if none was set.
     */
    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getLocalDelegate() {
        return singleDelegate;
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(int notificationID) {
        return base.getLocalPush(notificationID);
    }

    @NonNull
    @Override
    public List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> getNotificationChannelGroups(@NonNull Context context) {
        return base.getNotificationChannelGroups(context);
    }

    @NonNull
    @Override
    public List<MRGSPushNotification.MRGSPushNotificationChannel> getNotificationChannels(@NonNull Context context) {
        return base.getNotificationChannels(context);
    }

    @Override
    @Nullable
    public String getPushIcon() {
        return base.getPushIcon();
    }

    @Override
    @Nullable
    public String getPushLargeIcon() {
        return base.getPushLargeIcon();
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getRemoteDelegate() {
        // The remote delegate is held statically by MRGSPushNotificationHandler, so this works
        // before initialize and does not depend on base.
        return MRGSPushNotificationHandler.getDelegate();
    }

    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, @NonNull String id) {
        return base.isNotificationChannelExists(context, id);
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, @NonNull String id) {
        return base.isNotificationGroupExists(context, id);
    }

    @Override
    public boolean isNotificationsEnabled(@NotificationType int notificationsType) {
        return base.isNotificationsEnabled(notificationsType);
    }

    @Override
    public void removeLocalPush(int notificationID) {
        base.removeLocalPush(notificationID);
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        singleDelegate.setDelegate(delegate);
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate delegate) {
        groupDelegate.setDelegate(delegate);
    }

    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        // A null delegate is ignored, so the remote delegate cannot be cleared here, unlike the
        // local setters, which pass null through.
        if (delegate != null) {
            MRGSLog.v(TAG + ".setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }

    /**
     * Initializes with the options from the settings file
     */
    static boolean initialize() {
        // Without an app context this returns false and leaves base untouched.
        Context app = MRGService.getAppContext();
        if (app != null) {
            MRGSSettings settings = new MRGSSettings();
            settings.readSettingFile(app);
            return MRGSNotificationCenterImpl.initialize(settings.getOptions());
        }
        return false;
    }
}
