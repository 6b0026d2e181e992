package ru.pelraro.mrgservice.huawei;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;

import com.huawei.hms.iap.entity.ProductInfo;

import ru.pelraro.mrgservice.MRGSPurchaseItem;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HuaweiPurchaseItem extends MRGSPurchaseItem {

    @l0
    private final ProductInfo productInfo;

    private HuaweiPurchaseItem(@l0 ProductInfo productInfo) {
        this.productInfo = productInfo;

        this.sku = productInfo.getProductId();
        this.title = productInfo.getProductName();
        this.description = productInfo.getProductDesc();
        this.price = productInfo.getPrice();

        this.originalPrice = productInfo.getOriginalLocalPrice();
        // The micro price is a long, stored as its decimal string, e.g. 990000 becomes "990000".
        this.originalPriceMicros = Long.toString(productInfo.getOriginalMicroPrice());
        this.currency = productInfo.getCurrency();
    }

    public static @l0
    HuaweiPurchaseItem fromProductInfo(@l0 ProductInfo productInfo) {
        return new HuaweiPurchaseItem(productInfo);
    }

    @l0
    public ProductInfo getProductInfo() {
        return productInfo;
    }
}
