// Stand-in for Huawei's ConsumeOwnedPurchaseResult (com.huawei.hms.iap.entity), which is not
// served: the answer of a purchase's consumption.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
