// Stand-in for Huawei's IapClientHelper (com.huawei.hms.iap.util), which is not served: there is no
// store, so every purchase screen's result reads as failed (-1), never as paid (0).
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    private static final int ORDER_STATE_FAILED = -1;

    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return ORDER_STATE_FAILED;
    }
}
