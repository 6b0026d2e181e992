// Stand-in for Huawei's ConsumeOwnedPurchaseReq (com.huawei.hms.iap.entity), which is not served:
// the purchase to consume, by its token.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
