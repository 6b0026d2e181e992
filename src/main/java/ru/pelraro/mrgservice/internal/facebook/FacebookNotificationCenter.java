/*
 * Schedules local push notifications through the Facebook cloud gaming SDK. The default push icon
 * names are resolved once, at construction, and a bitmap is picked for each notification. The
 * constructor resolves the icons before it starts the shared push messaging and the notification
 * handler service. addLocalPush turns the notification date into a delay in seconds, picks an
 * image via getMedia and hands both to AppToUserNotificationSender.
 */
package ru.pelraro.mrgservice.internal.facebook;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.AppToUserNotificationSender;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSIntegrationCheck;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSNotificationCenter;
import ru.pelraro.mrgservice.MRGSPushNotification;
import ru.pelraro.mrgservice.MRGSPushNotification.MRGSPushNotificationChannel;
import ru.pelraro.mrgservice.MRGSPushNotification.MRGSPushNotificationChannelsGroup;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler.MRGSPushNotificationExDelegate;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.MRGSPushMessaging;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * Notification center on the Facebook cloud gaming SDK. Only addLocalPush does real work; channel,
 * group, delegate and enable/disable calls just log or return fixed values. This instance is also
 * the GraphRequest.Callback listener passed in addLocalPush, and onCompleted logs the result.
 */
@RestrictTo(LIBRARY)
public class FacebookNotificationCenter implements MRGSNotificationCenter,
                                                   GraphRequest.Callback {

    private static final String TAG = "FacebookNotificationCenter";

    /**
     * Manifest meta-data keys read first when resolving the default icons; they take priority over
     * the constructor options.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON =
            "ru.pelraro.mrgservice.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON =
            "ru.pelraro.mrgservice.notifications.large_notification_icon";

    /**
     * Keys in the constructor Bundle, used only when the manifest names no icon.
     */
    private static final String OPTION_PUSH_ICON_KEY = "pushIcon";
    private static final String OPTION_PUSH_LARGE_ICON_KEY = "pushLargeIcon";

    /**
     * Resource names of the default icons, set by updateOptions. pushLargeIcon falls back to
     * pushIcon when no large icon is configured.
     */
    private String pushIcon;
    private String pushLargeIcon;

    /**
     * Icons are resolved first, so both icon fields hold their values before
     * MRGSPushMessaging.init runs.
     */
    public FacebookNotificationCenter(@Nullable Bundle options) {
        updateOptions(options);
        MRGSPushMessaging.init(options);
        MRGSPushMessaging.getInstance().initialize(MRGService.getAppContext());
        MRGSPushNotificationHandler.runService();
    }

    @Nullable
    private Bitmap getBitmap(@NonNull Context context, @NonNull String iconName) {
        // A resource id of 0 means there is no drawable or mipmap with that name, so null is
        // returned without decoding.
        int resId = getImageId(context, iconName);
        if (resId != 0) {
            // decodeResource can also return null when the resource cannot be decoded, and
            // getMedia treats that as not found.
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }

    @AnyRes
    private int getImageId(@NonNull Context context, @NonNull String iconName) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when nothing matches. Drawable is tried before mipmap, so a
        // drawable wins when both folders have the name.
        int res = context.getResources().getIdentifier(iconName, "drawable", packageName);
        if (res == 0) {
            res = context.getResources().getIdentifier(iconName, "mipmap", packageName);
        }
        return res;
    }

    @Nullable
    private Bitmap getMedia(@NonNull Context context, @NonNull MRGSPushNotification notification) {
        // Tries four names in order and keeps the first that decodes: the notification's large
        // icon, its small icon, the default large icon, then the default small icon. For example,
        // a notification without icons and with no large icon configured falls through to
        // pushLargeIcon, which already equals pushIcon.
        Bitmap result = null;
        if (MRGSStringUtils.isNotEmpty(notification.getLargeIcon())) {
            result = getBitmap(context, notification.getLargeIcon());
        }
        if (result == null && MRGSStringUtils.isNotEmpty(notification.getIcon())) {
            result = getBitmap(context, notification.getIcon());
        }
        if (result == null && MRGSStringUtils.isNotEmpty(pushLargeIcon)) {
            result = getBitmap(context, pushLargeIcon);
        }
        if (result == null && MRGSStringUtils.isNotEmpty(pushIcon)) {
            result = getBitmap(context, pushIcon);
        }
        return result;
    }

    @Nullable
    private String obtainLargeIcon(@Nullable Bundle options) {
        String icon = null;
        Context context = MRGService.getAppContext();
        try {
            // metaData is null when the manifest declares no meta-data, so getString fails here.
            // The Throwable catch turns that into a debug log and a null icon.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                                                                PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            icon = meta.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable ignore) {
            MRGSLog.d(TAG + " could not take large icon from manifest");
        }
        // Options are consulted only when the manifest gives no name, and the result may stay
        // null.
        if (MRGSStringUtils.isEmpty(icon) && options != null) {
            icon = options.getString(OPTION_PUSH_LARGE_ICON_KEY, null);
        }
        return icon;
    }

    @NonNull
    private String obtainSmallIcon(@Nullable Bundle options) {
        String icon = null;
        Context context = MRGService.getAppContext();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                                                                PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            icon = meta.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable ignore) {
            MRGSLog.d(TAG + " could not take small icon from manifest");
        }
        if (MRGSStringUtils.isEmpty(icon) && options != null) {
            icon = options.getString(OPTION_PUSH_ICON_KEY, null);
        }
        // Last fallback: the resource entry name of the application's launcher icon.
        if (MRGSStringUtils.isEmpty(icon)) {
            int iconId = context.getApplicationInfo().icon;
            icon = context.getResources().getResourceEntryName(iconId);
        }
        return icon;
    }

    private void updateOptions(@Nullable Bundle options) {
        pushIcon = obtainSmallIcon(options);
        pushLargeIcon = obtainLargeIcon(options);
        // The large icon falls back to the small icon, so getMedia and getPushLargeIcon see a name
        // whenever a small icon was found.
        if (MRGSStringUtils.isEmpty(pushLargeIcon)) {
            pushLargeIcon = pushIcon;
        }

        // Records the missing icon with the integration check as well as in the error log.
        if (pushIcon == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG,
                                                           "could not create push notification icon");
            MRGSLog.error(TAG + " could not create push notification icon");
        }
    }

    @Override
    public void addLocalPush(@NonNull MRGSPushNotification notification) {
        MRGSLog.function();

        String title = notification.getTitle();
        String message = notification.getMessage();
        // Delay is the date's milliseconds divided by 1000, minus MRGS.timeUnix(). For example,
        // with timeUnix 1000 and a date of 1090000 ms, the interval is 90. A negative result drops
        // the push, while 0 is still scheduled.
        int interval = (int) (notification.getDate().getTime() / 1000 - MRGS.timeUnix());
        if (interval < 0) {
            MRGSLog.error(TAG + " addLocalPush failed, the notification date cannot be less than the current date");
            return;
        }
        // The developer payload is serialized to a JSON string and passed to the SDK as the
        // userInfo argument.
        String userInfo = notification.getDeveloperPayload().asJsonString();

        Context context = MRGService.getAppContext();
        Bitmap media = getMedia(context, notification);
        // Nothing is scheduled when none of the four icon names tried by getMedia decodes to a
        // bitmap.
        if (media == null) {
            MRGSLog.error(TAG + " addLocalPush failed, push icon null");
            return;
        }

        try {
            MRGSLog.vp(TAG + " bitmap byte count: " + media.getByteCount());
            MRGSLog.d(TAG + " addLocalPush with interval: " + interval);
            // Passing this as the callback sends the SDK's result to onCompleted. Exceptions
            // thrown during the call are caught below and only logged, so the caller sees no
            // error.
            AppToUserNotificationSender.scheduleAppToUserNotification(title, message, media, interval, userInfo, this);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " addLocalPush failed: " + e);
        }
    }

    @Override
    public void createNotificationChannel(@NonNull Context context,
                                          @NonNull MRGSPushNotificationChannel channel) {
        // not supported
        MRGSLog.d(TAG + " createNotificationChannel not supported");
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context,
                                               @NonNull MRGSPushNotificationChannelsGroup group) {
        // not supported
        MRGSLog.d(TAG + " createNotificationChannelGroup not supported");
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String id) {
        // not supported
        MRGSLog.d(TAG + " deleteNotificationChannel not supported");
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String id) {
        // not supported
        MRGSLog.d(TAG + " deleteNotificationChannelGroup not supported");
    }

    @Override
    public void disableNotifications(int ms) {
        // not supported
        MRGSLog.d(TAG + " disableNotifications not supported");
    }

    @Override
    public void enableNotifications(int state) {
        // not supported
        MRGSLog.d(TAG + " enableNotifications not supported");
    }

    /**
     * Returns a new empty MRGSList on each call, so pushes scheduled by addLocalPush are not
     * listed.
     */
    @Override
    @NonNull
    public MRGSList getAllLocalPushes() {
        // not supported
        return new MRGSList();
    }

    /**
     * Returns null for every ID, including pushes scheduled by addLocalPush.
     */
    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(int ID) {
        // not supported
        return null;
    }

    @NonNull
    @Override
    public MRGSPushNotificationExDelegate getLocalDelegate() {
        // not supported
        MRGSLog.d(TAG + " getLocalDelegate not supported for Facebook Cloud");
        return null;
    }

    @NonNull
    @Override
    public MRGSPushNotificationExGroupDelegate getLocalGroupDelegate() {
        // not supported
        MRGSLog.d(TAG + " getLocalGroupDelegate not supported for Facebook Cloud");
        return null;
    }

    /**
     * Collections.emptyList is immutable, so callers cannot add channel groups to the returned
     * list.
     */
    @NonNull
    @Override
    public List<MRGSPushNotificationChannelsGroup> getNotificationChannelGroups(@NonNull Context context) {
        // not supported
        return Collections.emptyList();
    }

    /**
     * Same immutable empty list as for channel groups.
     */
    @NonNull
    @Override
    public List<MRGSPushNotificationChannel> getNotificationChannels(@NonNull Context context) {
        // not supported
        return Collections.emptyList();
    }

    /**
     * Resource name chosen by obtainSmallIcon at construction: manifest first, then options, then
     * the launcher icon.
     */
    @Nullable
    @Override
    public String getPushIcon() {
        return pushIcon;
    }

    /**
     * Equals getPushIcon's value when neither the manifest nor the options name a large icon.
     */
    @Nullable
    @Override
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    @NonNull
    @Override
    public MRGSPushNotificationExDelegate getRemoteDelegate() {
        // not supported
        MRGSLog.d(TAG + " getRemoteDelegate not supported for Facebook Cloud");
        return null;
    }

    /**
     * Reports false for every identifier, consistent with createNotificationChannel, which creates
     * nothing.
     */
    @Override
    public boolean isNotificationChannelExists(@NonNull Context context,
                                               @NonNull String identifier) {
        //not supported
        return false;
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context,
                                             @NonNull String groupIdentifier) {
        //not supported
        return false;
    }

    /**
     * Reports true for any state, since enableNotifications and disableNotifications only log.
     */
    @Override
    public boolean isNotificationsEnabled(int state) {
        // not supported
        return true;
    }

    @Override
    public void onCompleted(@NonNull GraphResponse response) {
        // Any non-null getError() is logged as the addLocalPush error.
        if (response.getError() != null) {
            MRGSLog.d(TAG + " addLocalPush error: " + response.getError());
        } else {
            MRGSLog.d(TAG + " addLocalPush succeed");
        }
    }

    /**
     * Pushes handed to the SDK in addLocalPush stay scheduled; this only writes a log line.
     */
    @Override
    public void removeLocalPush(int ID) {
        // not supported
        MRGSLog.d(TAG + " removeLocalPush not supported");
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationExDelegate delegate) {
        // not supported
        MRGSLog.d(TAG + " setLocalDelegate not supported for Facebook Cloud");
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationExGroupDelegate delegate) {
        // not supported
        MRGSLog.d(TAG + " setLocalGroupDelegate not supported for Facebook Cloud");
    }

    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationExDelegate delegate) {
        // not supported
        MRGSLog.d(TAG + " setRemoteDelegate not supported for Facebook Cloud");
    }

    /**
     * Reports true for any context without querying the system.
     */
    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        // not supported
        return true;
    }
}
