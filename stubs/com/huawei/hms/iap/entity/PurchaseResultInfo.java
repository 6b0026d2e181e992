// Stand-in for Huawei's PurchaseResultInfo (com.huawei.hms.iap.entity), which is not served: the
// result of a purchase screen; the stand-in store never pays, so it holds no purchase.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
}
