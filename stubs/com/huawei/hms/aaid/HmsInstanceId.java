// Stand-in for Huawei's instance id (not served here): Huawei Mobile Services are absent, so there
// is no push token.
package com.huawei.hms.aaid;

import android.content.Context;

public final class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** @return null: no token */
    public String getToken() {
        return null;
    }
}
