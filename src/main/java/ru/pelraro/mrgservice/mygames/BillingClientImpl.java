package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.internal.api.RestClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingClientImpl extends BillingClient {

    private final BillingApi api;
    private final BillingManager billingManager;

    BillingClientImpl(@l0 Context context,
                      @l0 RestClient client,
                      @l0 MRGSHost host,
                      @l0 OnPurchasesUpdatedListener listener) {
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
    public void queryProducts(@l0 ProductsParams params,
                              @l0 OnProductResponseListener listener) {
        api.products(params, listener);
    }

    @Override
    public void purchase(@l0 Activity activity, @l0 PurchaseParams params) {
        MyGamesBillingActivity.launchBilling(activity, params);
    }

}
