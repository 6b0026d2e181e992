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
    public String currency;
    public String rawPurchaseInfo;
    public MRGSMap dictionary;
    public String developerPayload;
    public String transactionId;
    public int resultCode;

    protected MRGSPurchaseItem() {
    }

    public MRGSPurchaseItem(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
