/*
 * Plain holder of a store product's loaded details and of what its purchase set (token, payload,
 * transaction id, result code); every field is public and may be written directly, while the
 * getters read only some of them.
 */
package ru.pelraro.mrgservice;

/**
 * A store's product, as loaded, and what its last purchase set.
 */
public class MRGSPurchaseItem {
    public String sku;
    public String type;
    public String title;
    public String description;
    public String price;
    public String priceMicros;
    public String originalPrice;
    public String originalPriceMicros;
    public String currency;
    public String rawPurchaseInfo;
    public MRGSMap dictionary;
    public String developerPayload;
    public String transactionId;
    public String purchaseToken;
    public int resultCode;

    protected MRGSPurchaseItem() {
    }

    /**
     * Only the sku is set; the other fields stay null and resultCode stays 0 until filled.
     */
    public MRGSPurchaseItem(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
