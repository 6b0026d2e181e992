// Stand-in for Huawei's IapClient (com.huawei.hms.iap), which is not served: there is no store, so
// the result of its purchase screen holds no purchase.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class IapClient {
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo();
    }
}
