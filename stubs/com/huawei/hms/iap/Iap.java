// Stand-in for Huawei's IAP SDK (com.huawei.hms.iap), which is not served: hands out the IAP client.
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
