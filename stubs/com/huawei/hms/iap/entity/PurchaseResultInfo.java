// Stand-in for Huawei's PurchaseResultInfo (com.huawei.hms.iap.entity), which is not served: the
// answer of a purchase screen, its code (0 paid) and the purchase's data (InAppPurchaseData JSON).
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }
}
