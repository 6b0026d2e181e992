// Stand-in for Huawei's push messaging (not served here): there is no push service behind it.
package com.huawei.hms.push;

import android.content.Context;

public final class HmsMessaging {
    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public void setAutoInitEnabled(boolean enabled) {
        // no service to start
    }
}
