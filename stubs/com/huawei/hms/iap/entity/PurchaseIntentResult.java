// Stand-in for Huawei's PurchaseIntentResult (com.huawei.hms.iap.entity), which is not served: the
// status whose resolution is the store's purchase screen.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
