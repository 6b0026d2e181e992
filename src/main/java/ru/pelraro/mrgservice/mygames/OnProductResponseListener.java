/*
 * Receives the outcome of a product query, with a result and a possibly null product list.
 */
package ru.pelraro.mrgservice.mygames;

import androidx.annotation.UiThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface OnProductResponseListener {
    @UiThread void onProductsResponse(@NonNull OperationResult result, @Nullable List<Product> products);
}
