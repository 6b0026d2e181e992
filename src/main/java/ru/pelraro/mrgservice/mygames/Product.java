package ru.pelraro.mrgservice.mygames;

import android.text.TextUtils;

import androidx.annotation.l0;
import androidx.annotation.n0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the product JSON as given. Getters read from it on each call, and missing string fields
 * come back as "".
 */
public final class Product {

    private static final String J_PRODUCT_ID = "productId";
    private static final String J_TITLE = "title";
    private static final String J_DESCRIPTION = "description";
    private static final String J_PRICE_AMOUNT = "priceAmount";
    private static final String J_PRICE_CURRENCY = "priceCurrency";
    private static final String J_LOCALIZED_PRICE = "localizedPrice";
    private static final String J_MARKET_LINK = "linkToMarket";

    private final JSONObject originalJson;

    /**
     * Malformed JSON throws JSONException. A missing or empty productId throws
     * IllegalArgumentException.
     */
    Product(@l0 String skuDetails) throws JSONException {
        originalJson = new JSONObject(skuDetails);
        if (TextUtils.isEmpty(originalJson.optString(J_PRODUCT_ID))) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
    }

    @Override
    public boolean equals(@n0 Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product other = (Product) obj;
        // Equality compares the serialized JSON, and hashCode uses the same string, so the two
        // stay consistent.
        return TextUtils.equals(getOriginalJson(), other.getOriginalJson());
    }

    @l0
    public String getDescription() {
        return originalJson.optString(J_DESCRIPTION);
    }

    @l0
    final String getMarketLink() {
        return originalJson.optString(J_MARKET_LINK);
    }

    @l0
    public String getOriginalJson() {
        return originalJson.toString();
    }

    @l0
    public String getPrice() {
        return originalJson.optString(J_LOCALIZED_PRICE);
    }

    public long getPriceAmountMicros() {
        // Converts the decimal amount to micros, e.g. 1.99 gives 1990000. The cast truncates
        // toward zero, and a missing amount reads as NaN, which casts to 0.
        return (long) (1000_000d * originalJson.optDouble(J_PRICE_AMOUNT));
    }

    @l0
    public String getPriceCurrencyCode() {
        return originalJson.optString(J_PRICE_CURRENCY);
    }

    @l0
    public String getSku() {
        return originalJson.optString(J_PRODUCT_ID);
    }

    @l0
    public String getTitle() {
        return originalJson.optString(J_TITLE);
    }

    @Override
    public int hashCode() {
        return getOriginalJson().hashCode();
    }

    @Override
    @l0
    public String toString() {
        String jsonString = originalJson.toString();
        return jsonString.length() != 0 ? "Product: ".concat(jsonString) : new String("Product: ");
    }

}
