/*
 * Callback for the end of a purchase flow, taking a response code and a purchase result that may
 * be null.
 */
package ru.pelraro.mrgservice.huawei;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, @Nullable PurchaseResultInfo purchase);
}
