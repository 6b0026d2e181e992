package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * The game's listener of billing results, in the older form.
 */
public interface MRGSBillingDelegate {
    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer);

    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String answer);

    void purchaseIsPending(MRGSBilling billing, MRGSPurchaseItem item);
}
