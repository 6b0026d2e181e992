/*
 * Keeps local notifications in the "mrgs_local_pushes" preferences as JSON under their ids, each
 * with an RTC_WAKEUP alarm whose PendingIntent, keyed by the same id, targets Receiver. An alarm
 * carries only the action, so showDue scans every stored entry, shows and removes the ones now
 * due, and reports them through the wrappers of the last center built. The "mrgs_notifications"
 * preferences hold the local and remote on/off flags and the icon names the constructor resolves.
 * The channel and group methods call NotificationManager directly. The methods without a context
 * parameter read it from MRGService, which must have started first.
 */
package ru.pelraro.mrgservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSPushNotification.MRGSPushNotificationChannel;
import ru.pelraro.mrgservice.MRGSPushNotification.MRGSPushNotificationChannelsGroup;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler.MRGSPushNotificationExDelegate;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper;
import ru.pelraro.mrgservice.internal.MRGSPushMessaging;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * Local notifications on the platform: a notification waits in storage with an alarm set for its
 * date; when an alarm goes off, {@link Receiver} shows the notifications due by then on their
 * channels and tells the delegates.
 */
class NotificationCenterDefault implements MRGSNotificationCenter {
    private static final String TAG = "NotificationCenterDefault";
    /**
     * Action of the alarm intents; Receiver does not check it.
     */
    private static final String ACTION_SHOW = "ru.pelraro.mrgservice.action.SHOW_LOCAL_PUSH";
    /**
     * Holds one entry per scheduled notification: the key is the id as a string and the value is
     * its JSON.
     */
    private static final String PUSHES = "mrgs_local_pushes";
    private static final String SETTINGS = "mrgs_notifications";
    /**
     * Both flags read as true when never written.
     */
    private static final String LOCAL_ENABLED = "localEnabled";
    private static final String REMOTE_ENABLED = "remoteEnabled";
    /**
     * Icons named on a notification override these when it is shown.
     */
    private static final String ICON = "pushIcon";
    private static final String LARGE_ICON = "pushLargeIcon";

    /**
     * The center made last; the receiver tells its delegates. Null in a process that the alarm
     * started before the game.
     */
    @Nullable
    private static volatile NotificationCenterDefault current;

    @NonNull
    private final MRGSPushNotificationDelegateWrappter delegate;
    @NonNull
    private final MRGSPushNotificationGroupDelegateWrapper groupDelegate;

    /**
     * Icons are named by the manifest's meta-data, else by the options "pushIcon" and
     * "pushLargeIcon"; the small one falls back to the launcher icon, the large one to the small.
     */
    NotificationCenterDefault(@NonNull MRGSPushNotificationDelegateWrappter delegate,
                              @NonNull MRGSPushNotificationGroupDelegateWrapper groupDelegate,
                              @Nullable Bundle options) {
        this.delegate = delegate;
        this.groupDelegate = groupDelegate;
        Context context = MRGService.getAppContext();
        String icon = obtainIcon(context, "ru.pelraro.mrgservice.notifications.small_notification_icon", options, ICON);
        if (icon == null) {
            // E.g. an application icon of @mipmap/ic_launcher gives "ic_launcher", which imageId
            // later finds among the mipmaps.
            icon = context.getResources().getResourceEntryName(context.getApplicationInfo().icon);
        }
        String largeIcon = obtainIcon(context, "ru.pelraro.mrgservice.notifications.large_notification_icon", options, LARGE_ICON);
        // Rewritten on each construction, so a changed manifest entry or option takes effect the
        // next time the center is built.
        settings(context).edit().putString(ICON, icon).putString(LARGE_ICON, largeIcon != null ? largeIcon : icon).apply();
        // Set before push messaging is started, so the receiver can reach this center's delegates
        // from then on.
        current = this;
        MRGSPushMessaging.init(options);
        // Push messaging is set up from the options before runService asks it for a token.
        MRGSPushMessaging.getInstance().initialize(context);
        MRGSPushNotificationHandler.runService();
    }

    @Nullable
    private static String obtainIcon(@NonNull Context context, @NonNull String metaDataKey, @Nullable Bundle options,
                                     @NonNull String optionKey) {
        String icon = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Missing meta-data, or an app with no meta-data bundle, leaves icon null and falls
            // through to the options.
            icon = meta != null ? meta.getString(metaDataKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed manifest read is only logged; the options are still tried.
            MRGSLog.d(TAG + " could not read the manifest: " + e);
        }
        if (MRGSStringUtils.isEmpty(icon) && options != null) {
            icon = options.getString(optionKey);
        }
        // An empty string counts as unset, so callers get null, never "".
        return MRGSStringUtils.isEmpty(icon) ? null : icon;
    }

    @NonNull
    private static SharedPreferences pushes(@NonNull Context context) {
        return MRGService.getSharedPreferences(context, PUSHES);
    }

    @NonNull
    private static SharedPreferences settings(@NonNull Context context) {
        return MRGService.getSharedPreferences(context, SETTINGS);
    }

    @NonNull
    private static NotificationManager manager(@NonNull Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @NonNull
    private static PendingIntent alarm(@NonNull Context context, int notificationId) {
        // The intent has no extras and differs between notifications only by the request code
        // below.
        Intent intent = new Intent(context, Receiver.class).setAction(ACTION_SHOW);
        // The request code is the notification id, so each id has its own PendingIntent, and
        // rebuilding it for the same id yields an equal one. That is how re-adding a notification
        // replaces its alarm and how removeLocalPush cancels it.
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void addLocalPush(@NonNull MRGSPushNotification localPush) {
        MRGSLog.function();
        Context context = MRGService.getAppContext();
        // Adding a notification whose id is already stored overwrites its JSON, and setting an
        // alarm with an equal PendingIntent replaces the earlier alarm. A date already in the past
        // makes the alarm fire at once.
        pushes(context).edit().putString(String.valueOf(localPush.getId()), localPush.toJson()).apply();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, localPush.getDate().getTime(), alarm(context, localPush.getId()));
    }

    @Override
    public void removeLocalPush(int notificationId) {
        Context context = MRGService.getAppContext();
        // Drops the stored entry and cancels the alarm; a notification already on screen is left
        // there.
        pushes(context).edit().remove(String.valueOf(notificationId)).apply();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context, notificationId));
    }

    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(int notificationId) {
        String json = pushes(MRGService.getAppContext()).getString(String.valueOf(notificationId), null);
        // Null when nothing is stored under the id, e.g. after it was shown or removed.
        return json != null ? MRGSPushNotification.fromJson(json) : null;
    }

    @NonNull
    @Override
    public MRGSList getAllLocalPushes() {
        MRGSList list = new MRGSList();
        // Comes in no set order, since the values come from the preferences map.
        for (Object json : pushes(MRGService.getAppContext()).getAll().values()) {
            list.add(MRGSPushNotification.fromJson((String) json));
        }
        return list;
    }

    /**
     * Shows the notifications due by now (the platform may hold alarms back and deliver them
     * together), unless local notifications are off; then tells the delegates.
     */
    static void showDue(@NonNull Context context) {
        SharedPreferences pushes = pushes(context);
        SharedPreferences settings = settings(context);
        List<MRGSPushNotification> shown = new ArrayList<>();
        for (Object json : pushes.getAll().values()) {
            MRGSPushNotification notification = MRGSPushNotification.fromJson((String) json);
            // Not yet due: the entry stays stored and its alarm stays pending.
            if (notification.getDate().getTime() > System.currentTimeMillis()) {
                continue;
            }
            // Removed whether or not it is shown, so while local notifications are off, due ones
            // are dropped, not kept for later. E.g. with stored ids 1 (due a second ago) and 2
            // (due in an hour), 1 is removed and shown and 2 stays.
            pushes.edit().remove(String.valueOf(notification.getId())).apply();
            if (settings.getBoolean(LOCAL_ENABLED, true)) {
                show(context, notification, settings);
                shown.add(notification);
            }
        }
        // Read once. Each shown notification goes to the single delegate, then the whole list goes
        // once to the group delegate; nothing is sent when none was shown.
        NotificationCenterDefault center = current;
        if (center != null && !shown.isEmpty()) {
            for (MRGSPushNotification notification : shown) {
                center.delegate.onReceivedNotification(notification);
            }
            center.groupDelegate.onReceivedNotifications(shown);
        }
    }

    private static void show(@NonNull Context context, @NonNull MRGSPushNotification notification,
                             @NonNull SharedPreferences settings) {
        NotificationManager manager = manager(context);
        // The default group and channel are created on first use, whichever channel this
        // notification names.
        if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
            manager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID, DEFAULT_GROUP_NAME));
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(DEFAULT_GROUP_ID);
            manager.createNotificationChannel(channel);
        }
        // The notification's own icon names win over the stored defaults.
        String icon = notification.getIcon() != null ? notification.getIcon() : settings.getString(ICON, null);
        String largeIcon = notification.getLargeIcon() != null ? notification.getLargeIcon() : settings.getString(LARGE_ICON, null);
        Notification.Builder builder = new Notification.Builder(context, notification.getChannelId())
                .setSmallIcon(imageId(context, icon))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setWhen(notification.getDate().getTime())
                .setAutoCancel(true);
        // The large icon is set only when its name resolves to a drawable or a mipmap.
        if (imageId(context, largeIcon) != 0) {
            builder.setLargeIcon(Icon.createWithResource(context, imageId(context, largeIcon)));
        }
        // Tapping opens the app's launch activity; the request code is the id, so each
        // notification keeps its own intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notification.getId(), launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting with the id replaces any notification with the same id already on screen.
        manager.notify(notification.getId(), builder.build());
    }

    /**
     * A drawable of the name, else a mipmap; 0 when there is none.
     */
    private static int imageId(@NonNull Context context, @Nullable String name) {
        if (name == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // E.g. "ic_launcher", when no drawable has that name, is then looked up among the mipmaps.
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * Declared in the manifest; the alarms of the local notifications go to it.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast routed here triggers a full scan for due notifications.
            showDue(context);
        }
    }

    /**
     * Reports the platform's app-wide setting, separate from the flags this class stores.
     */
    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        return manager(context).areNotificationsEnabled();
    }

    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSPushNotificationChannel channel) {
        // Always created with default importance; a null group id leaves the channel ungrouped.
        NotificationChannel created = new NotificationChannel(channel.getId(), channel.getName(),
                NotificationManager.IMPORTANCE_DEFAULT);
        created.setGroup(channel.getGroupId());
        manager(context).createNotificationChannel(created);
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSPushNotificationChannelsGroup group) {
        manager(context).createNotificationChannelGroup(new NotificationChannelGroup(group.getId(), group.getName()));
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String id) {
        manager(context).deleteNotificationChannel(id);
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String id) {
        manager(context).deleteNotificationChannelGroup(id);
    }

    @NonNull
    @Override
    public List<MRGSPushNotificationChannelsGroup> getNotificationChannelGroups(@NonNull Context context) {
        List<MRGSPushNotificationChannelsGroup> groups = new ArrayList<>();
        // Builds new wrapper objects on each call, so changes to them do not reach the platform.
        for (NotificationChannelGroup group : manager(context).getNotificationChannelGroups()) {
            // The platform name is a CharSequence; String.valueOf turns it into the String the
            // wrapper takes.
            groups.add(new MRGSPushNotificationChannelsGroup(group.getId(), String.valueOf(group.getName())));
        }
        return groups;
    }

    @NonNull
    @Override
    public List<MRGSPushNotificationChannel> getNotificationChannels(@NonNull Context context) {
        List<MRGSPushNotificationChannel> channels = new ArrayList<>();
        for (NotificationChannel channel : manager(context).getNotificationChannels()) {
            channels.add(new MRGSPushNotificationChannel(channel.getId(), String.valueOf(channel.getName()), channel.getGroup()));
        }
        return channels;
    }

    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, @NonNull String id) {
        return manager(context).getNotificationChannel(id) != null;
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, @NonNull String id) {
        return manager(context).getNotificationChannelGroup(id) != null;
    }

    @Override
    public void enableNotifications(@NotificationType int notificationsType) {
        setNotificationsEnabled(notificationsType, true);
    }

    @Override
    public void disableNotifications(@NotificationType int notificationsType) {
        setNotificationsEnabled(notificationsType, false);
    }

    private void setNotificationsEnabled(int notificationsType, boolean enabled) {
        SharedPreferences.Editor editor = settings(MRGService.getAppContext()).edit();
        // ALL writes both flags; a value other than the three types writes nothing.
        if (notificationsType == NOTIFICATIONS_TYPE_ALL || notificationsType == NOTIFICATIONS_TYPE_LOCAL) {
            editor.putBoolean(LOCAL_ENABLED, enabled);
        }
        if (notificationsType == NOTIFICATIONS_TYPE_ALL || notificationsType == NOTIFICATIONS_TYPE_REMOTE) {
            editor.putBoolean(REMOTE_ENABLED, enabled);
        }
        // Applied even when nothing was written.
        editor.apply();
    }

    @Override
    public boolean isNotificationsEnabled(@NotificationType int notificationsType) {
        SharedPreferences settings = settings(MRGService.getAppContext());
        boolean local = settings.getBoolean(LOCAL_ENABLED, true);
        boolean remote = settings.getBoolean(REMOTE_ENABLED, true);
        // ALL is true only when both are on: e.g. local off and remote on gives false for ALL and
        // true for REMOTE. An unknown type gives false.
        switch (notificationsType) {
            case NOTIFICATIONS_TYPE_ALL:
                return local && remote;
            case NOTIFICATIONS_TYPE_LOCAL:
                return local;
            case NOTIFICATIONS_TYPE_REMOTE:
                return remote;
            default:
                return false;
        }
    }

    @Nullable
    @Override
    public String getPushIcon() {
        // Null until a center has been built on this device and stored the names.
        return settings(MRGService.getAppContext()).getString(ICON, null);
    }

    @Nullable
    @Override
    public String getPushLargeIcon() {
        return settings(MRGService.getAppContext()).getString(LARGE_ICON, null);
    }

    @NonNull
    @Override
    public MRGSPushNotificationExDelegate getLocalDelegate() {
        // Hands out the wrapper, not the game's delegate, so the result is never null.
        return delegate;
    }

    @NonNull
    @Override
    public MRGSPushNotificationExGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    @NonNull
    @Override
    public MRGSPushNotificationExDelegate getRemoteDelegate() {
        // The remote wrapper lives in MRGSPushNotificationHandler and is shared by every center,
        // while the local wrappers belong to this center.
        return MRGSPushNotificationHandler.getDelegate();
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationExDelegate delegate) {
        // Swaps the game's delegate inside the wrapper; the wrapper itself stays the same.
        this.delegate.setDelegate(delegate);
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationExGroupDelegate delegate) {
        groupDelegate.setDelegate(delegate);
    }

    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationExDelegate delegate) {
        MRGSPushNotificationHandler.setDelegate(delegate);
    }
}
