// Stand-in for the Facebook SDK's AppToUserNotificationSender (…gamingservices.cloudgaming), which
// is not served: schedules the notification with a Graph POST (see GraphRequest); the picture is
// not sent.
package com.facebook.gamingservices.cloudgaming;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public final class AppToUserNotificationSender {
    private AppToUserNotificationSender() {
    }

    public static void scheduleAppToUserNotification(String title, String body, Bitmap media, int timeInterval,
                                                     String payload, GraphRequest.Callback callback) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("body", body);
        params.putString("time_interval", String.valueOf(timeInterval));
        params.putString("payload", payload);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/schedule_gaming_app_to_user_update", params,
                HttpMethod.POST, callback).executeAsync();
    }
}
