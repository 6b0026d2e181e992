/*
 * Adapts a Huawei ProductInfo to the library's MRGSPurchaseItem by copying its id, name,
 * description, prices and currency into the inherited fields. It keeps the source object for
 * callers that need Huawei-specific data.
 */
package ru.pelraro.mrgservice.huawei;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.ProductInfo;

import ru.pelraro.mrgservice.MRGSPurchaseItem;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HuaweiPurchaseItem extends MRGSPurchaseItem {

    @NonNull
    private final ProductInfo productInfo;

    private HuaweiPurchaseItem(@NonNull ProductInfo productInfo) {
        this.productInfo = productInfo;

        this.sku = productInfo.getProductId();
        this.title = productInfo.getProductName();
        this.description = productInfo.getProductDesc();
        this.price = productInfo.getPrice();

        this.originalPrice = productInfo.getOriginalLocalPrice();
        // The micro price is stored as its decimal string, so 990000 becomes "990000".
        this.originalPriceMicros = Long.toString(productInfo.getOriginalMicroPrice());
        this.currency = productInfo.getCurrency();
    }

    public static @NonNull
    HuaweiPurchaseItem fromProductInfo(@NonNull ProductInfo productInfo) {
        return new HuaweiPurchaseItem(productInfo);
    }

    @NonNull
    public ProductInfo getProductInfo() {
        return productInfo;
    }
}
