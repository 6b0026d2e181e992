// Stand-in for Huawei's IAP SDK (com.huawei.hms.iap), which is not served: hands out the IAP client.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
