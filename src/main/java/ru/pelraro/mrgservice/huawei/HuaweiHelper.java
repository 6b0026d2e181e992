/*
 * Maps the library's product type strings to the integer price types used by Huawei IAP.
 */
package ru.pelraro.mrgservice.huawei;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HuaweiHelper {

    private static final String TAG = "HuaweiHelper";

    // Returns the Huawei IAP price type: 0 - consumable, 1 - non-consumable, 2 - subscription
    public static int productTypeFrom(@NonNull String skuType) {
        // skuType must be non-null, since switching on a null String throws NullPointerException;
        // any unrecognized value is logged and returns -1.
        switch(skuType) {
            case "cons": return 0;
            case "noncons": return 1;
            case "subs": return 2;
            default:
                MRGSLog.vp(TAG + " unknown product type: " + skuType);
                return -1;
        }
    }
}
