/*
 * Receives purchase updates, with a result and a possibly null purchase list.
 */
package ru.pelraro.mrgservice.mygames;

import androidx.annotation.UiThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface OnPurchasesUpdatedListener {

    @UiThread
    void onPurchasesUpdated(@NonNull OperationResult result, @Nullable List<Purchase> purchases);
}
