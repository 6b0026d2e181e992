/*
 * Callbacks the game implements to learn billing outcomes as MRGSBillingEntities objects: a
 * products load succeeds or fails with the same response type, each purchase ends in one of four
 * result calls, and a restore reports its completion.
 */
package ru.pelraro.mrgservice;

/**
 * The game's listener of billing results.
 */
public interface MRGSBillingDelegateEx {
    void onReceiveProductsResponce(MRGSBillingEntities.MRGSBankProductsResponse response);

    void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse response);

    void onReceiveSuccessfullPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onTransactionsRestoreCompleted();
}
