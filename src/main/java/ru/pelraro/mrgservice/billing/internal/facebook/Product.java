/*
 * Wraps one catalog entry from the cloud-gaming purchase library as an MRGSPurchaseItem. It copies
 * the product ID, title, description, price and currency code out of the JSON and also keeps the
 * JSON itself. Objects are built only through from(...), which rejects entries without a product
 * ID.
 */
package ru.pelraro.mrgservice.billing.internal.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSPurchaseItem;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Product extends MRGSPurchaseItem {

    private static final String J_TITLE = "title";
    private static final String J_DESCRIPTION = "description";
    private static final String J_PRICE = "price";
    private static final String J_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String J_PRODUCT_ID = "productID";

    @NonNull
    private final JSONObject originalProduct;

    private Product(@NonNull JSONObject original) {
        originalProduct = original;

        // An absent productID falls back to "", and the check below turns that into an
        // IllegalArgumentException. The collector catches this and skips the entry.
        sku = original.optString(J_PRODUCT_ID, "");
        if (MRGSStringUtils.isEmpty(sku)) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
        title = original.optString(J_TITLE);
        description = original.optString(J_DESCRIPTION);
        price = original.optString(J_PRICE);
        currency = original.optString(J_PRICE_CURRENCY_CODE);
    }

    @NonNull
    public static Product from(@NonNull JSONObject object) {
        return new Product(object);
    }

    @NonNull
    public JSONObject getOriginalProduct() {
        return originalProduct;
    }
}
