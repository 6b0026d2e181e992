/*
 * Wraps a purchase record parsed from a JSON string and exposes its fields through typed getters
 * that read the parsed object on each call. Equality and hashing both use the re-serialized JSON
 * text, so two purchases whose JSON serializes to the same string compare equal and hash alike.
 */
package ru.pelraro.mrgservice.mygames;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public final class Purchase {
    static final String J_DEVELOPER_PAYLOAD = "developerPayload";

    static final String J_ORDER_ID = "orderId";

    static final String J_PRODUCT_ID = "productId";

    static final String J_PURCHASE_STATE = "purchaseState";

    @IntDef({
            PurchaseState.UNSPECIFIED_STATE,
            PurchaseState.PURCHASED,
            PurchaseState.PENDING,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final JSONObject originalJson;

    // Parsing happens here, so malformed text fails at construction with JSONException rather than
    // later inside a getter.
    Purchase(@NonNull final String json) throws JSONException {
        originalJson = new JSONObject(json);
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Purchase)) {
            return false;
        }
        final Purchase that = (Purchase) object;

        // Compares the whole re-serialized JSON of both objects as text, not individual fields.
        return TextUtils.equals(originalJson.toString(), that.getOriginalJson());
    }

    @NonNull
    public String getDeveloperPayload() {
        // optString yields an empty string for an absent key, so this never returns null; the
        // order id and SKU getters behave the same.
        return originalJson.optString(J_DEVELOPER_PAYLOAD);
    }

    @NonNull
    public String getOrderId() {
        return originalJson.optString(J_ORDER_ID);
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson.toString();
    }

    @PurchaseState
    public int getPurchaseState() {
        // An absent or non-numeric state is reported as 1 (PURCHASED), not 0 (UNSPECIFIED_STATE).
        return originalJson.optInt(J_PURCHASE_STATE, PurchaseState.PURCHASED);
    }

    @NonNull
    public String getSku() {
        return originalJson.optString(J_PRODUCT_ID);
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal purchases get equal hash codes.
        return originalJson.toString().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson.toString();
    }

}
