package ru.pelraro.mrgservice.mygames;

import androidx.annotation.c1;
import androidx.annotation.l0;
import androidx.annotation.n0;

import java.util.List;

/**
 * Receives the result of a product query along with the returned products.
 */
public interface OnProductResponseListener {
    @c1 void onProductsResponse(@l0 OperationResult result, @n0 List<Product> products);
}
