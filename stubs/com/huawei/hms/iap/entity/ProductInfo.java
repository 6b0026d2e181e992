// Stand-in for Huawei's ProductInfo (com.huawei.hms.iap.entity), which is not served: a store
// product as the store describes it.
package com.huawei.hms.iap.entity;

/**
 * Holds seven fields only; Huawei's ProductInfo also offers getPriceType and getMicrosPrice, which
 * are absent here.
 */
public class ProductInfo {
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final String price;
    private final String originalLocalPrice;
    private final long originalMicroPrice;
    private final String currency;

    public ProductInfo(String productId, String productName, String productDesc, String price,
                       String originalLocalPrice, long originalMicroPrice, String currency) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.originalLocalPrice = originalLocalPrice;
        this.originalMicroPrice = originalMicroPrice;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalLocalPrice() {
        return originalLocalPrice;
    }

    public long getOriginalMicroPrice() {
        return originalMicroPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
