/*
 * Describes a local notification and its channels. The id, title, message and date are fixed at
 * construction, while the channel, icons and payload can be changed afterwards. toJson and
 * fromJson turn a notification into a flat JSON object and back, which is how the notification
 * center stores scheduled notifications and rebuilds them when an alarm fires. The nested channel
 * and group types carry the values the center passes to the platform's notification manager and
 * reads back from it.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * A local push notification: shown at its date on its channel (the default channel unless set).
 */
public class MRGSPushNotification {
    private final int id;
    @NonNull
    private final String title;
    @NonNull
    private final String message;
    @NonNull
    private final Date date;
    @NonNull
    private String channelId = MRGSNotificationCenter.DEFAULT_CHANNEL_ID;
    @Nullable
    private String icon;
    @Nullable
    private String largeIcon;
    /**
     * Starts as an empty map, and fromJson falls back to an empty map when the stored JSON has no
     * payload.
     */
    @NonNull
    private MRGSMap developerPayload = new MRGSMap();

    public MRGSPushNotification(int id, @NonNull String title, @NonNull String message, @NonNull Date date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public Date getDate() {
        return date;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }

    /**
     * Name of a drawable or mipmap resource; the notification center's icon when null.
     */
    @Nullable
    public String getIcon() {
        return icon;
    }

    public void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    @Nullable
    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(@Nullable String largeIcon) {
        this.largeIcon = largeIcon;
    }

    @NonNull
    public MRGSMap getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(@NonNull MRGSMap developerPayload) {
        this.developerPayload = developerPayload;
    }

    @NonNull
    String toJson() {
        MRGSMap map = new MRGSMap("id", id);
        map.put("title", title);
        map.put("message", message);
        // The date is stored as epoch milliseconds, e.g. 90000 for new Date(90000).
        map.put("date", date.getTime());
        map.put("channelId", channelId);
        map.put("icon", icon);
        map.put("largeIcon", largeIcon);
        map.put("payload", developerPayload);
        return map.asJsonString();
    }

    @NonNull
    static MRGSPushNotification fromJson(@NonNull String json) {
        MRGSMap map = MRGSJson.mapWithString(json);
        // "id" must come back from the parser as an Integer for this cast, while "date" is read
        // through Number, so any numeric type the parser yields works.
        MRGSPushNotification notification = new MRGSPushNotification((Integer) map.get("id"), (String) map.get("title"),
                (String) map.get("message"), new Date(((Number) map.get("date")).longValue()));
        // Fields outside the constructor are assigned straight from the map, so a stored channel
        // replaces the default channel id.
        notification.channelId = (String) map.get("channelId");
        notification.icon = (String) map.get("icon");
        notification.largeIcon = (String) map.get("largeIcon");
        notification.developerPayload = (MRGSMap) map.get("payload", new MRGSMap());
        return notification;
    }

    /**
     * A notification channel; notifications on it are shown with its importance.
     */
    public static class MRGSPushNotificationChannel {
        @NonNull
        private final String id;
        @NonNull
        private final String name;
        @Nullable
        private final String groupId;

        /**
         * A null groupId leaves the channel outside any group when the notification center creates
         * it.
         */
        public MRGSPushNotificationChannel(@NonNull String id, @NonNull String name, @Nullable String groupId) {
            this.id = id;
            this.name = name;
            this.groupId = groupId;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public String getName() {
            return name;
        }

        @Nullable
        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * A group of notification channels.
     */
    public static class MRGSPushNotificationChannelsGroup {
        @NonNull
        private final String id;
        @NonNull
        private final String name;

        /**
         * This id is what a channel's groupId refers to.
         */
        public MRGSPushNotificationChannelsGroup(@NonNull String id, @NonNull String name) {
            this.id = id;
            this.name = name;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public String getName() {
            return name;
        }
    }
}
