/*
 * Wraps a store Product as a purchase item by copying its SKU, price, currency, title, description
 * and raw JSON into the inherited fields at construction, and keeps the Product itself for
 * building purchase parameters.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.mygames.Product;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MyGamesPurchaseItem extends MRGSPurchaseItem {

    private final Product product;

    private MyGamesPurchaseItem(@NonNull Product product) {
        this.product = product;

        rawPurchaseInfo = product.getOriginalJson();
        dictionary = MRGSJson.mapWithString(rawPurchaseInfo);

        sku = product.getSku();
        price = product.getPrice();
        // Micros are stored as decimal text; for example, 990000 becomes "990000".
        priceMicros = String.valueOf(product.getPriceAmountMicros());
        currency = product.getPriceCurrencyCode();
        title = product.getTitle();
        description = product.getDescription();
    }

    public static MyGamesPurchaseItem from(@NonNull Product product) {
        return new MyGamesPurchaseItem(product);
    }

    public @NonNull Product getProduct() {
        return product;
    }
}
