package ru.pelraro.mrgservice;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.util.ArrayList;

import ru.pelraro.mrgservice.huawei.PurchasesUpdatedListener;

/**
 * The Huawei store's engine. Huawei's IAP SDK is here a stand-in without a store, so billing is
 * unavailable: product loads and purchases fail. The answer of the store's purchase screen (see
 * HuaweiBillingProxyActivity) ends the purchase with its code; it carries no paid purchase.
 */
public final class MRGSHuaweiBilling extends MRGSBilling implements PurchasesUpdatedListener {

    private static volatile MRGSHuaweiBilling instance;

    @Nullable
    private volatile MRGSBillingDelegateEx delegate;

    private MRGSHuaweiBilling() {
    }

    public static synchronized MRGSHuaweiBilling instance() {
        if (instance == null) {
            instance = new MRGSHuaweiBilling();
        }
        return instance;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable PurchaseResultInfo purchase) {
        MRGSLog.vp("MRGSHuaweiBilling purchase screen answered " + responseCode);
        MRGSError error = MRGSBillingError.MRGSBillingError(responseCode, "Huawei purchase failed, code " + responseCode);
        fail(null, new MRGSBillingEntities.MRGSBankPurchaseResult(null, null, error, ""));
    }

    /**
     * Tells the delegate, on the UI thread, that the product load or else the purchase failed.
     */
    private void fail(@Nullable final MRGSBillingEntities.MRGSBankProductsResponse products,
                      @Nullable final MRGSBillingEntities.MRGSBankPurchaseResult purchase) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSBillingDelegateEx delegate = MRGSHuaweiBilling.this.delegate;
                if (delegate != null && products != null) {
                    delegate.onReceiveProductsError(products);
                } else if (delegate != null) {
                    delegate.onReceiveFailedPurchase(purchase);
                }
            }
        });
    }

    private static MRGSError unavailable() {
        return MRGSBillingError.MRGSBillingError(1, "Huawei billing is not available");
    }

    @Override
    void requestFail(int code, String text, String sku, MRGSMap params) {
    }

    @Override
    void requestSuccess(String answer, String sku, MRGSMap params) {
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return false;
    }

    @Override
    public void isBillingAvailable(Context context, @Nullable MRGSBillingAvailableCallback callback) {
        if (callback != null) {
            callback.onAvailable(false);
        }
    }

    @Override
    public String getBillingName() {
        return "huawei";
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = delegate != null ? new BillingDelegateAdapter(this, delegate) : null;
    }

    @Override
    public void setDelegateEx(@Nullable MRGSBillingDelegateEx delegate) {
        this.delegate = delegate;
    }

    @Override
    public void autoRestoreTransactions(boolean restore) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void restoreTransaction() {
    }

    @Override
    public void redeemPromoCode(String promoCode) {
    }

    @Override
    public void requestProductsInfoWithRequest(MRGSBillingEntities.MRGSBankProductsRequest request) {
        fail(new MRGSBillingEntities.MRGSBankProductsResponse(unavailable()), null);
    }

    @Override
    public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> purchases) {
        requestProductsInfoWithRequest(null);
    }

    @Override
    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> products) {
        requestProductsInfoWithRequest(null);
    }

    @Nullable
    @Override
    public MRGSPurchaseItem getProductInfo(String sku) {
        return null;
    }

    @Override
    public void changeItem(MRGSPurchaseItem oldItem, MRGSPurchaseItem newItem) {
    }

    @Override
    public void changeItem(String oldSku, String newSku, String type) {
    }

    @Override
    public void changeItem(String sku, String skuInApp, String skuSub, String extraData) {
    }

    @Override
    public void buyItem(String sku) {
        buyItem(sku, null, null);
    }

    @Override
    public void buyItem(String sku, String extraData) {
        buyItem(sku, null, null);
    }

    @Override
    public void buyItem(String sku, String unused, String developerPayload) {
        fail(null, new MRGSBillingEntities.MRGSBankPurchaseResult(sku, null, unavailable(), developerPayload != null ? developerPayload : ""));
    }

    @Override
    public void buyItem(MRGSPurchaseItem purchase) {
        buyItem(purchase != null ? purchase.getSku() : null, null, purchase != null ? purchase.getDeveloperPayload() : null);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest purchase) {
        buyItem(purchase != null ? purchase.productIdentifier : null, null, purchase != null ? purchase.developerPayload.orElse(null) : null);
    }
}
