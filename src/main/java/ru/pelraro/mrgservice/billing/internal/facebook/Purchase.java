/*
 * Holds one purchase record from the cloud-gaming purchase library. The record is read once from
 * its JSON into final fields, and the JSON itself is kept. from(...) is the only way to build one,
 * and it rejects records without a product ID. The type is not read from the JSON;
 * OwnedPurchasesCollector sets it afterwards through setType, using the matching catalog product.
 * toString prints every field, including the raw JSON, the purchase token and the signed request.
 */
package ru.pelraro.mrgservice.billing.internal.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Purchase {

    private static final String J_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String J_IS_CONSUMED = "isConsumed";
    private static final String J_PAYMENT_ID = "paymentID";
    /**
     * Names a nested object whose amount and currency fields fill price and currency.
     */
    private static final String J_PRICE = "purchasePrice";
    private static final String J_PRICE_AMOUNT = "amount";
    private static final String J_PRICE_CURRENCY = "currency";
    private static final String J_PRODUCT_ID = "productID";
    private static final String J_PURCHASE_TIME = "purchaseTime";
    private static final String J_PURCHASE_TOKEN = "purchaseToken";
    private static final String J_SIGNED_REQUEST = "signedRequest";

    @NonNull
    private final JSONObject originalPurchase;

    private final String sku;
    private final String paymentId;
    private final String price;
    private final String currency;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String signedRequest;
    private final String developerPayload;
    private final boolean isConsumed;
    /**
     * The only non-final field. It stays null until setType runs, so getType() returns null for a
     * purchase built with from(...) alone.
     */
    private String type;

    private Purchase(@NonNull JSONObject original) {
        originalPurchase = original;

        sku = original.optString(J_PRODUCT_ID, "");
        if (MRGSStringUtils.isEmpty(sku)) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
        paymentId = MRGSJson.optString(original, J_PAYMENT_ID);
        // optLong and optBoolean return 0 and false when the key is absent. A missing time
        // therefore reads as 0, and a missing flag as not consumed.
        purchaseTime = original.optLong(J_PURCHASE_TIME);
        purchaseToken = MRGSJson.optString(original, J_PURCHASE_TOKEN);
        signedRequest = MRGSJson.optString(original, J_SIGNED_REQUEST);
        developerPayload = MRGSJson.optString(original, J_DEVELOPER_PAYLOAD);
        isConsumed = original.optBoolean(J_IS_CONSUMED);

        // Without a purchasePrice object, both price and currency become "". For example, a record
        // holding only productID and paymentID yields price "" and currency "".
        final JSONObject price = original.optJSONObject(J_PRICE);
        this.price = price != null ? MRGSJson.optString(price, J_PRICE_AMOUNT) : "";
        currency = price != null ? MRGSJson.optString(price, J_PRICE_CURRENCY) : "";
    }

    @NonNull
    public static Purchase from(@NonNull JSONObject object) {
        return new Purchase(object);
    }

    @NonNull
    public String getCurrency() {
        return currency;
    }

    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public JSONObject getOriginalPurchase() {
        return originalPurchase;
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public String getSignedRequest() {
        return signedRequest;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    /**
     * Package-private, so only code in this package, such as the purchases collector, can assign
     * the type after parsing.
     */
    void setType(@NonNull String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Purchase{" +
                "originalPurchase=" + originalPurchase +
                ", sku='" + sku + '\'' +
                ", paymentId='" + paymentId + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signedRequest='" + signedRequest + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", isConsumed=" + isConsumed +
                ", type='" + type + '\'' +
                '}';
    }
}
