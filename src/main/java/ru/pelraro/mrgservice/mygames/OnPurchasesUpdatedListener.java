package ru.pelraro.mrgservice.mygames;

import androidx.annotation.c1;
import androidx.annotation.l0;
import androidx.annotation.n0;

import java.util.List;

/**
 * Receives the result of a purchase update along with the affected purchases.
 */
public interface OnPurchasesUpdatedListener {

    @c1
    void onPurchasesUpdated(@l0 OperationResult result, @n0 List<Purchase> purchases);
}
