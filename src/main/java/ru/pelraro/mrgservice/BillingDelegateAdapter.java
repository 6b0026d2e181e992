/*
 * Wraps an MRGSBillingDelegate so it can receive MRGSBillingDelegateEx callbacks, passing the
 * owning MRGSBilling as the source in every call. Cancelled and failed purchases both become
 * purchaseFail with the error's text. Restore completion is not forwarded.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingDelegateAdapter implements MRGSBillingDelegateEx {

    @NonNull
    private final MRGSBilling source;

    @NonNull
    private final MRGSBillingDelegate delegate;

    BillingDelegateAdapter(@NonNull MRGSBilling source, @NonNull MRGSBillingDelegate delegate) {
        this.source = source;
        this.delegate = delegate;
    }

    @Override
    public void onReceiveProductsResponce(MRGSBillingEntities.MRGSBankProductsResponse products) {
        delegate.loadProductsDidFinished(source, products.validItems);
    }

    @Override
    public void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse products) {
        // A product error still completes the load, with an empty list rather than null.
        delegate.loadProductsDidFinished(source, new ArrayList<>());
    }

    @Override
    public void onReceiveSuccessfullPurchase(MRGSBillingEntities.MRGSBankPurchaseResult response) {
        // Success always reports the fixed message "OK".
        delegate.purchaseComplete(source, response.getPurchaseItem(), "OK");
    }

    @Override
    public void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult response) {
        delegate.purchaseFail(source, response.getPurchaseItem(), response.getError().getErrorText());
    }

    @Override
    public void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult response) {
        delegate.purchaseFail(source, response.getPurchaseItem(), response.getError().getErrorText());
    }

    @Override
    public void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult response) {
        // Pending purchases pass only the item, with no message.
        delegate.purchaseIsPending(source, response.getPurchaseItem());
    }

    @Override
    public void onTransactionsRestoreCompleted() {
    }
}
