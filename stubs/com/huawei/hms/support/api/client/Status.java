// Stand-in for Huawei's Status (com.huawei.hms.support.api.client), which is not served: an HMS
// call's status code and message, and the screen that resolves it, an Intent in the private field
// "intent" (callers read it by reflection); no PendingIntent resolution.
package com.huawei.hms.support.api.client;

import android.app.PendingIntent;
import android.content.Intent;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent intent;

    public Status(int statusCode, String statusMessage, Intent intent) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.intent = intent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public PendingIntent getResolution() {
        return null;
    }
}
