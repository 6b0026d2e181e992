/*
 * Backs the public BillingClient by delegation. Product queries go to a BillingApi built from the
 * RestClient and host, the connection calls register or unregister the BillingManager receiver,
 * and purchases start MyGamesBillingActivity. The purchases-updated listener is held by
 * BillingManager and is reached only through broadcasts that arrive while connected.
 */
package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.internal.api.RestClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingClientImpl extends BillingClient {

    private final BillingApi api;
    private final BillingManager billingManager;

    BillingClientImpl(@NonNull Context context,
                      @NonNull RestClient client,
                      @NonNull MRGSHost host,
                      @NonNull OnPurchasesUpdatedListener listener) {
        this.api = new BillingApi(client, host);
        this.billingManager = new BillingManager(context, listener);
    }

    @Override
    public void startConnection() {
        billingManager.connect();
    }

    @Override
    public void endConnection() {
        billingManager.disconnect();
    }

    @Override
    public void queryProducts(@NonNull ProductsParams params,
                              @NonNull OnProductResponseListener listener) {
        api.products(params, listener);
    }

    @Override
    public void purchase(@NonNull Activity activity, @NonNull PurchaseParams params) {
        MyGamesBillingActivity.launchBilling(activity, params);
    }

}
