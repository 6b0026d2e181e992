/*
 * Sells, restores and loads products through Huawei's in-app purchase client and reports every
 * outcome to the game's billing delegate. buyItem validates the request and stores the payload,
 * then launch fetches the purchase screen's status and opens it through the proxy activity. The
 * screen's answer reaches onPurchasesUpdated, which hands the purchase data to check. check marks
 * the SKU in productsOnVerification and queues a receipt request; the transfer manager's answer
 * comes to requestSuccess or requestFail, which clear that mark. A SKU must be in the products
 * map, filled by requestProductsInfoWithRequest, before it can be bought or checked; otherwise the
 * attempt fails.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.huawei.HuaweiBillingProxyActivity;
import ru.pelraro.mrgservice.huawei.HuaweiHelper;
import ru.pelraro.mrgservice.huawei.HuaweiPurchaseItem;
import ru.pelraro.mrgservice.huawei.PurchasesUpdatedListener;
import ru.pelraro.mrgservice.huawei.StatusFix;
import ru.pelraro.mrgservice.utils.MRGSPair;

/**
 * The Huawei store's engine, over Huawei's IAP client. A purchase opens the store's purchase screen
 * through HuaweiBillingProxyActivity, whose answer comes to onPurchasesUpdated. A paid purchase,
 * like each owned one that a restore finds, goes to the server's receipt check; once accepted, a
 * consumable is consumed. The client's tasks are awaited off the UI thread; the delegate hears on
 * the UI thread.
 */
public final class MRGSHuaweiBilling extends MRGSBilling implements PurchasesUpdatedListener {

    /**
     * Set once by the synchronized instance(), so every caller shares one products map, one
     * delegate and one purchase in progress.
     */
    private static volatile MRGSHuaweiBilling instance;

    /**
     * Built from the app context when the singleton is first created, so that context is read at
     * that moment.
     */
    private final IapClient client = Iap.getIapClient(MRGService.getAppContext());
    /**
     * The loaded products by SKU; a null SKU finds none.
     */
    private final Map<String, MRGSPurchaseItem> products = Collections.synchronizedMap(new HashMap<String, MRGSPurchaseItem>());
    /**
     * Either the game's extended delegate or an adapter around a plain one (see setDelegate); tell
     * reads it afresh for each message.
     */
    @Nullable
    private volatile MRGSBillingDelegateEx delegate;
    /**
     * The SKU of the purchase in progress, whose screen's answer names no SKU.
     */
    @Nullable
    private volatile String buying;

    private MRGSHuaweiBilling() {
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two engines with
     * separate state.
     */
    public static synchronized MRGSHuaweiBilling instance() {
        if (instance == null) {
            instance = new MRGSHuaweiBilling();
        }
        return instance;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable PurchaseResultInfo purchase) {
        MRGSLog.vp("MRGSHuaweiBilling purchase screen answered " + responseCode);
        // Code 0 with a result is the only success. Any other code, or a null result, fails the
        // SKU held in buying, since the screen's answer names none; for example, a cancelled
        // screen fails the last SKU passed to buyItem.
        if (responseCode == 0 && purchase != null) {
            check(purchase.getInAppPurchaseData(), false);
        } else {
            fail(buying, MRGSBillingError.MRGSBillingError(responseCode, "Huawei purchase failed, code " + responseCode));
        }
    }

    /**
     * Sends a paid purchase (the store's purchase data) to the server's receipt check, unless its
     * SKU waits for one already; the answer comes to requestSuccess or requestFail. The purchase of
     * a product not loaded fails.
     */
    private void check(String data, boolean restore) {
        MRGSMap purchase = MRGSJson.mapWithString(data);
        // The SKU comes from the purchase data rather than from buying, so purchases found by a
        // restore also find their product.
        String sku = (String) purchase.get("productId");
        MRGSPurchaseItem item = products.get(sku);
        if (item == null) {
            fail(sku, MRGSBillingError.MRGSBillingError(3, "[MRGS] purchase of a product not loaded: " + sku));
        } else if (productsOnVerification.add(sku)) {
            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(restore)
                    .setProductTitle(item.getTitle())
                    .setProductSku(sku)
                    .setTransactionReceipt(data)
                    .setTransactionId((String) purchase.get("orderId"))
                    .setDeveloperPayload((String) purchase.get("developerPayload"))
                    .setBilling(getBillingName())
                    .setUserId(MRGSUsers.instance().getCurrentUserIdOptional().orElse(""))
                    .setProductType(item.getType());
            // The parsed purchase rides along with the request; requestSuccess reads it back under
            // SENDING_PARAMS / HUAWEI_ITEM to get its token, kind and order id.
            request.mSendingParams.put("HUAWEI_ITEM", purchase);
            MRGSTransferManager.addToSendingBuffer(request);
        }
    }

    private void fail(@Nullable String sku, MRGSError error) {
        final MRGSBillingEntities.MRGSBankPurchaseResult result = new MRGSBillingEntities.MRGSBankPurchaseResult(
                sku, products.get(sku), error, getOriginalDeveloperPayload(sku).orElse(""));
        tell(delegate -> delegate.onReceiveFailedPurchase(result));
    }

    /**
     * One delegate method to run, so the null check and the hop to the UI thread stay in tell.
     */
    private interface Call {
        void on(MRGSBillingDelegateEx delegate);
    }

    /**
     * Tells the delegate, if one is set, on the UI thread.
     */
    private void tell(final Call call) {
        MRGSThreadUtil.invokeInUiThread(() -> {
            // Read once into a local, on the UI thread, so the delegate current at delivery is
            // used and a setDelegate(null) after the check cannot cause a null call.
            MRGSBillingDelegateEx delegate = this.delegate;
            if (delegate != null) {
                call.on(delegate);
            }
        });
    }

    @Override
    void requestFail(int code, String text, String sku, MRGSMap params) {
        // Clearing the mark first lets the same SKU be checked again after the failure.
        productsOnVerification.remove(sku);
        fail(sku, MRGSBillingError.MRGSBillingError(code, text));
    }

    @Override
    void requestSuccess(String answer, final String sku, MRGSMap params) {
        // Same reason as in requestFail: the SKU may be bought or restored again once this answer
        // is in.
        productsOnVerification.remove(sku);
        final MRGSMap purchase = (MRGSMap) params.getFromPath("SENDING_PARAMS", "HUAWEI_ITEM");
        // The consume call blocks until the client answers, so it runs in the background; the
        // delegate hears of success only after it returns, and any error there turns the accepted
        // purchase into a failure with code 1.
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                // MRGSJson returns small whole numbers as Integer, so a kind of 0 in the data
                // matches here; any other kind skips the consume and goes straight to success.
                if (Integer.valueOf(0).equals(purchase.get("kind"))) {
                    ConsumeOwnedPurchaseReq consume = new ConsumeOwnedPurchaseReq();
                    consume.setPurchaseToken((String) purchase.get("purchaseToken"));
                    Tasks.await(client.consumeOwnedPurchase(consume));
                }
                MRGSBillingEntities.MRGSBankTransaction transaction = new MRGSBillingEntities.MRGSBankTransaction();
                transaction.setTransactionIdentifier((String) purchase.get("orderId"));
                // The parsed map serialised again, so its key order can differ from the store's
                // original text.
                transaction.setRawPurchaseResult(purchase.asJsonString());
                final MRGSBillingEntities.MRGSBankPurchaseResult result = new MRGSBillingEntities.MRGSBankPurchaseResult(
                        sku, products.get(sku), transaction, getOriginalDeveloperPayload(sku).orElse(""));
                tell(delegate -> delegate.onReceiveSuccessfullPurchase(result));
            } catch (Exception e) {
                fail(sku, MRGSBillingError.MRGSBillingError(1, "Huawei consume failed: " + e.getMessage()));
            }
        });
    }

    /**
     * True, as the IAP client is built in; whether the store can be used is the client's
     * environment check, which the callback's form makes.
     */
    @Override
    public boolean isBillingAvailable(Context context) {
        return true;
    }

    @Override
    public void isBillingAvailable(final Context context, @Nullable final MRGSBillingAvailableCallback callback) {
        // With no callback nothing is done; otherwise the answer always comes on the UI thread.
        if (callback != null) {
            MRGSThreadUtil.invokeInBackground(() -> {
                try {
                    // Uses a client for the given context rather than the field; a completed task
                    // means true, and any exception, including a failed check, means false.
                    Tasks.await(Iap.getIapClient(context).isEnvReady());
                    MRGSThreadUtil.invokeInUiThread(() -> callback.onAvailable(true));
                } catch (Exception e) {
                    MRGSThreadUtil.invokeInUiThread(() -> callback.onAvailable(false));
                }
            });
        }
    }

    @Override
    public String getBillingName() {
        return "huawei";
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        // A plain delegate is wrapped so the rest of the class only talks to the extended
        // interface; setting either kind replaces the other.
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

    /**
     * Sends each owned purchase, of every price type, to the server's check, then tells the
     * delegate that the restore is complete; the checks' answers come later.
     */
    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankRestoreProductsCalled();
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                // Three queries, for price types 0, 1 and 2; each owned purchase goes through
                // check with restore set, so unloaded SKUs fail and SKUs already waiting are
                // skipped.
                for (int type = 0; type <= 2; type++) {
                    OwnedPurchasesReq owned = new OwnedPurchasesReq();
                    owned.setPriceType(type);
                    for (String data : Tasks.await(client.obtainOwnedPurchases(owned)).getInAppPurchaseDataList()) {
                        check(data, true);
                    }
                }
                // Told once all three queries have returned, before any check answers. An
                // exception in any query stops the restore there, so completion is never told and
                // only a log line remains.
                tell(MRGSBillingDelegateEx::onTransactionsRestoreCompleted);
            } catch (Exception e) {
                MRGSLog.v("MRGSHuaweiBilling restore failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void redeemPromoCode(String promoCode) {
    }

    /**
     * Asks the client for the products, one query per product type; the SKUs that no query
     * returns are invalid.
     */
    @Override
    public void requestProductsInfoWithRequest(final MRGSBillingEntities.MRGSBankProductsRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().loadBankProductsCalled();
        // Answered without background work, still through tell on the UI thread.
        if (request == null || request.isEmpty()) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products");
            tell(delegate -> delegate.onReceiveProductsError(new MRGSBillingEntities.MRGSBankProductsResponse(error)));
            return;
        }
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                // Groups SKUs by their type string, one query per group: [("a","t1"), ("b","t1"),
                // ("c","t2")] gives {t1: [a, b], t2: [c]} and two queries.
                Map<String, List<String>> skusByType = new HashMap<>();
                for (MRGSPair<String, String> sku : request.getItems()) {
                    List<String> skus = skusByType.get(sku.second);
                    if (skus == null) {
                        skusByType.put(sku.second, skus = new ArrayList<>());
                    }
                    skus.add(sku.first);
                }
                List<MRGSPurchaseItem> valid = new ArrayList<>();
                List<String> invalid = new ArrayList<>();
                for (Map.Entry<String, List<String>> skus : skusByType.entrySet()) {
                    ProductInfoReq query = new ProductInfoReq();
                    query.setPriceType(HuaweiHelper.productTypeFrom(skus.getKey()));
                    query.setProductIds(new ArrayList<>(skus.getValue()));
                    for (ProductInfo info : Tasks.await(client.obtainProductInfo(query)).getProductInfoList()) {
                        HuaweiPurchaseItem item = HuaweiPurchaseItem.fromProductInfo(info);
                        // Keeps the requested type string on the item, so buyItem can pass it back
                        // through productTypeFrom.
                        item.type = skus.getKey();
                        products.put(item.getSku(), item);
                        valid.add(item);
                        // Removes every copy of a returned SKU; whatever is left is invalid.
                        // Asking for [a, b] and getting only a leaves b invalid.
                        skus.getValue().removeAll(Collections.singleton(item.getSku()));
                    }
                    invalid.addAll(skus.getValue());
                }
                final MRGSBillingEntities.MRGSBankProductsResponse response = new MRGSBillingEntities.MRGSBankProductsResponse(valid, invalid);
                tell(delegate -> delegate.onReceiveProductsResponce(response));
            } catch (Exception e) {
                MRGSError error = MRGSBillingError.MRGSBillingError(1, "Huawei product query failed: " + e.getMessage());
                tell(delegate -> delegate.onReceiveProductsError(new MRGSBillingEntities.MRGSBankProductsResponse(error)));
            }
        });
    }

    @Override
    public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> purchases) {
        // Rebuilds a request from each item's SKU and type, then loads them as any other request.
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (MRGSPurchaseItem purchase : purchases) {
            request.add(purchase.getSku(), purchase.getType());
        }
        requestProductsInfoWithRequest(request);
    }

    @Override
    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> products) {
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (Pair<String, String> product : products) {
            request.add(product.first, product.second);
        }
        requestProductsInfoWithRequest(request);
    }

    @Nullable
    @Override
    public MRGSPurchaseItem getProductInfo(String sku) {
        return products.get(sku);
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

    /**
     * Checks, in turn, that the SKU is loaded, an activity is shown, the user is known and the
     * payload has at most 255 bytes; then opens the store's purchase screen.
     */
    @Override
    public void buyItem(String sku, String unused, final String developerPayload) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankBuyProductCalled();
        // Set before the checks, so it names this SKU even when the attempt fails at once.
        buying = sku;
        final MRGSPurchaseItem item = products.get(sku);
        final Activity activity = MRGService.instance().getCurrentActivity();
        if (item == null) {
            fail(sku, MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + sku));
        } else if (activity == null) {
            fail(sku, MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"));
        } else if (!MRGSUsers.instance().getCurrentUserIdOptional().isPresent()) {
            fail(sku, MRGSBillingError.unknownUser());
        } else if (developerPayload != null && developerPayload.getBytes().length > 255) {
            fail(sku, MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"));
        } else {
            // Stored per SKU so fail and requestSuccess can return the same payload with the
            // result.
            putDeveloperPayload(sku, developerPayload);
            MRGSMetrics.addMetric(-2, 1, 2, 2);
            // launch waits on the client's task, so it runs off the UI thread.
            MRGSThreadUtil.invokeInBackground(() -> launch(activity, item, developerPayload));
        }
    }

    /**
     * Asks the client for the purchase's screen and opens it through the proxy; a status without
     * one fails the purchase.
     */
    private void launch(final Activity activity, MRGSPurchaseItem item, String developerPayload) {
        try {
            PurchaseIntentReq request = new PurchaseIntentReq();
            request.setProductId(item.getSku());
            request.setPriceType(HuaweiHelper.productTypeFrom(item.getType()));
            request.setDeveloperPayload(developerPayload);
            Status status = Tasks.await(client.createPurchaseIntent(request)).getStatus();
            // hasResolution means the status carries a screen to open; the proxy activity is
            // started from the UI thread.
            final StatusFix resolution = new StatusFix(status);
            if (resolution.hasResolution()) {
                MRGSThreadUtil.invokeInUiThread(() -> HuaweiBillingProxyActivity.launchBilling(activity, resolution));
            } else {
                // The failure uses the client's own status code, not a library code.
                fail(item.getSku(), MRGSBillingError.MRGSBillingError(status.getStatusCode(), "Huawei purchase screen is missing: " + status.getStatusMessage()));
            }
        } catch (Exception e) {
            fail(item.getSku(), MRGSBillingError.MRGSBillingError(1, "Huawei purchase failed: " + e.getMessage()));
        }
    }

    @Override
    public void buyItem(MRGSPurchaseItem purchase) {
        // A null purchase becomes a null SKU, which the products map never holds, so the call
        // fails with "Invalid SKU: null".
        buyItem(purchase != null ? purchase.getSku() : null, null, purchase != null ? purchase.getDeveloperPayload() : null);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest purchase) {
        // Same as above; an absent payload becomes null, which skips the length check.
        buyItem(purchase != null ? purchase.productIdentifier : null, null, purchase != null ? purchase.developerPayload.orElse(null) : null);
    }
}
