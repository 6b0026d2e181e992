/*
 * Wraps one product's JSON description and reads each field from it on request. A missing string
 * field yields "". Construction rejects JSON without a productId. Equality and hashing both use
 * the serialized JSON text, so they agree with each other.
 */
package ru.pelraro.mrgservice.mygames;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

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
     * Throws JSONException for text that is not a JSON object and IllegalArgumentException when
     * productId is absent or empty.
     */
    Product(@NonNull String skuDetails) throws JSONException {
        originalJson = new JSONObject(skuDetails);
        if (TextUtils.isEmpty(originalJson.optString(J_PRODUCT_ID))) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product other = (Product) obj;
        // Compares serialized text, so two products are equal only if their whole JSON matches,
        // not just the SKU.
        return TextUtils.equals(getOriginalJson(), other.getOriginalJson());
    }

    @NonNull
    public String getDescription() {
        return originalJson.optString(J_DESCRIPTION);
    }

    @NonNull
    final String getMarketLink() {
        return originalJson.optString(J_MARKET_LINK);
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson.toString();
    }

    @NonNull
    public String getPrice() {
        return originalJson.optString(J_LOCALIZED_PRICE);
    }

    public long getPriceAmountMicros() {
        // Converts the decimal amount to millionths, truncating toward zero; for example, 2.5
        // gives 2500000. A missing amount reads as NaN, which the cast turns into 0.
        return (long) (1000_000d * originalJson.optDouble(J_PRICE_AMOUNT));
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return originalJson.optString(J_PRICE_CURRENCY);
    }

    @NonNull
    public String getSku() {
        return originalJson.optString(J_PRODUCT_ID);
    }

    @NonNull
    public String getTitle() {
        return originalJson.optString(J_TITLE);
    }

    @Override
    public int hashCode() {
        return getOriginalJson().hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        String jsonString = originalJson.toString();
        return jsonString.length() != 0 ? "Product: ".concat(jsonString) : new String("Product: ");
    }

}
