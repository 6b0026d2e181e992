// Stand-in for Huawei's IapClientHelper (com.huawei.hms.iap.util), which is not served: the code of
// a purchase screen's answer, as the IAP client reads it (see IapClient).
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.IapClient;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return new IapClient().parsePurchaseResultInfoFromIntent(data).getReturnCode();
    }
}
