// Stand-in for Huawei's OwnedPurchasesReq (com.huawei.hms.iap.entity), which is not served: the
// price type (0 consumable, 1 non-consumable, 2 subscription) of the owned purchases asked for.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
