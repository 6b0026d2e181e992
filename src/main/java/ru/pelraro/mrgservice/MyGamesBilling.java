/*
 * Implements the billing backend on top of a BillingClient. Product loads go through
 * ProductsCollector, and the results are cached by SKU so they can be looked up when a purchase
 * starts or finishes. A purchase request is validated, remembered in currentPurchaseRequest and
 * handed to the client together with user and device data. The client reports back through
 * onPurchasesUpdated, which routes each purchase by state to success, pending or failure handling.
 * Outcomes reach the app through the delegate, posted to the UI thread. Products must be loaded
 * before buying, because buyItemInternal rejects any SKU missing from the cache.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mrgservice.billing.internal.Collector;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.mygames.BillingClient;
import ru.pelraro.mrgservice.mygames.BillingUtils;
import ru.pelraro.mrgservice.mygames.OnProductResponseListener;
import ru.pelraro.mrgservice.mygames.OnPurchasesUpdatedListener;
import ru.pelraro.mrgservice.mygames.OperationResult;
import ru.pelraro.mrgservice.mygames.Product;
import ru.pelraro.mrgservice.mygames.ProductsParams;
import ru.pelraro.mrgservice.mygames.Purchase;
import ru.pelraro.mrgservice.mygames.PurchaseParams;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MyGamesBilling extends MRGSMyGamesBilling implements OnPurchasesUpdatedListener {

    /**
     * Cache of loaded products keyed by SKU; a later load of the same SKU replaces its entry.
     * ConcurrentHashMap rejects null keys, so lookups go through getProductInfo, which returns
     * null for a null SKU instead of throwing.
     */
    private final Map<String, MyGamesPurchaseItem> products = new ConcurrentHashMap<>();
    private final BillingClient client;
    private @Nullable
    MRGSBillingDelegateEx delegate;
    /**
     * Last request passed to buyItemInternal. It is set before validation, so even a rejected
     * request replaces it. The cancel and error callbacks from the client read it to name the SKU
     * and payload.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseRequest> currentPurchaseRequest = Optional.empty();

    /**
     * Reads the app context, host and REST client when built, so those must be ready. Registers
     * this object as the purchase listener and connects at once.
     */
    MyGamesBilling() {
        Context context = MRGService.getAppContext();
        MRGSHost host = MRGService.getMRGSHost();
        RestClient restClient = TransferManager.getClient();
        client = BillingClient.newBuilder(context)
                .setRestClient(restClient)
                .setHost(host)
                .setListener(this)
                .build();
        client.startConnection();
    }

    private void addProductInfo(MyGamesPurchaseItem item) {
        MRGSLog.function();
        MRGSLog.d("add item sku: " + item.getSku() + "; item: " + item);
        products.put(item.getSku(), item);
        MRGSLog.d("size: " + products.size());
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // Reports availability unconditionally; the client connection state is not checked.
        return true;
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {
        if (callback != null) {
            callback.onAvailable(true);
        }
    }

    @Override
    public String getBillingName() {
        return "my-games";
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        // A plain delegate is wrapped in BillingDelegateAdapter so all dispatch below goes through
        // the single MRGSBillingDelegateEx field. A later call to either setter replaces the
        // previous delegate.
        if (delegate != null) {
            this.delegate = new BillingDelegateAdapter(this, delegate);
        } else {
            this.delegate = null;
        }
    }

    @Override
    public void setDelegateEx(@Nullable MRGSBillingDelegateEx delegate) {
        this.delegate = delegate;
    }

    @Override
    public void autoRestoreTransactions(boolean bRestore) {
        MRGSLog.d(TAG + "#autoRestoreTransactions is not supported.");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    void requestFail(int errorCode, String errorText, String sku, MRGSMap params) {
    }

    @Override
    void requestSuccess(String sku, String transactionId, MRGSMap params) {
    }

    @Override
    public void restoreTransaction() {
        MRGSLog.d(TAG + "#restoreTransaction is not supported.");
    }

    @Override
    public void redeemPromoCode(String promoCode) {
        MRGSLog.d(TAG + "#redeemPromoCode is not supported.");
    }

    @Override
    public void requestProductsInfoWithRequest(final MRGSBillingEntities.MRGSBankProductsRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().loadBankProductsCalled();

        // A null or empty request fails with error code 3 through the delegate and never reaches
        // the client.
        if (request == null || request.isEmpty()) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products");
            callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(error));
            return;
        }
        new ProductsCollector(client, request).collect(new Collector.ResultCallback<List<MyGamesPurchaseItem>>() {
            @Override
            public void onSuccess(@NonNull List<MyGamesPurchaseItem> purchaseInfoList) {
                // Cache first, so getProductInfo already sees the products when the delegate hears
                // about them.
                for (MyGamesPurchaseItem purchaseInfo : purchaseInfoList) {
                    addProductInfo(purchaseInfo);
                }

                LinkedList<String> invalidSkus = new LinkedList<>();

                // Any requested SKU the backend did not return is reported as invalid. For
                // example, a request for a, b and c that returns a and c gives invalidSkus [b].
                Set<String> returnedSkus = new HashSet<>();
                for (MyGamesPurchaseItem purchaseInfo : purchaseInfoList) {
                    returnedSkus.add(purchaseInfo.getSku());
                }

                List<MRGSPair<String, String>> skusToLoad = request.getItems();
                for (MRGSPair<String, String> sku : skusToLoad) {
                    if (!returnedSkus.contains(sku.first)) {
                        invalidSkus.add(sku.first);
                    }
                }

                MRGSBillingEntities.MRGSBankProductsResponse response = new MRGSBillingEntities.MRGSBankProductsResponse(purchaseInfoList, invalidSkus);
                callLoadProductsFinishedDelegate(response);
            }

            @Override
            public void onFailed(@NonNull MRGSError error) {
                // On failure nothing is cached, and products cached by earlier loads stay.
                MRGSBillingEntities.MRGSBankProductsResponse response = new MRGSBillingEntities.MRGSBankProductsResponse(error);
                callLoadProductsFinishedFailedDelegate(response);
            }
        });
    }

    @Override
    public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> purchases) {
        MRGSLog.function();
        if (purchases == null || purchases.isEmpty()) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3, "getProductsInfoFromPurchaseInfo with empty products");
            callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(error));
            return;
        }
        // Rebuilt as a request from each item's SKU and type, so the validation and lookup of
        // requestProductsInfoWithRequest apply unchanged.
        MRGSBillingEntities.MRGSBankProductsRequest bankProductsRequest = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (MRGSPurchaseItem purchase : purchases) {
            bankProductsRequest.add(purchase.getSku(), purchase.getType());
        }
        requestProductsInfoWithRequest(bankProductsRequest);
    }

    @Override
    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> products) {
        MRGSLog.function();
        if (products == null || products.isEmpty()) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3, "getProductsInfoWithTypes with empty products");
            callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(error));
            return;
        }
        MRGSBillingEntities.MRGSBankProductsRequest bankProductsRequest = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (Pair<String, String> product : products) {
            // Each pair is taken as SKU first and type second.
            bankProductsRequest.add(product.first, product.second);
        }
        requestProductsInfoWithRequest(bankProductsRequest);
    }

    private void callLoadProductsFinishedDelegate(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        // Delivery is posted to the UI thread and the delegate is read when the task runs, so
        // clearing the delegate before then drops the response.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReceiveProductsResponce(response);
                }
            }
        });
    }

    private void callLoadProductsFinishedFailedDelegate(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReceiveProductsError(response);
                }
            }
        });
    }

    @Override
    public @Nullable
    MRGSPurchaseItem getProductInfo(String sku) {
        // A null SKU returns null here because the ConcurrentHashMap get would throw on it.
        if (sku != null) {
            return products.get(sku);
        } else {
            return null;
        }
    }

    // BUY
    @Override
    public void changeItem(MRGSPurchaseItem oldItem, MRGSPurchaseItem newItem) {
        MRGSLog.d(TAG + "#changeItem is not supported.");
    }

    @Override
    public void changeItem(String oldItem, String newItem, String type) {
        MRGSLog.d(TAG + "#changeItem is not supported.");
    }

    @Override
    public void changeItem(String unusedSkuStr, String unusedSkuInAppStr, String unusedSkuSubStr, String extraData) {
        MRGSLog.d(TAG + "#changeItem is not supported.");
    }

    @Override
    public void buyItem(String sku) {
        MRGSLog.function();
        // Chains to the three-argument form with a null extra and an empty developer payload.
        buyItem(sku, null);
    }

    @Override
    public void buyItem(String sku, String extraData) {
        MRGSLog.function();
        buyItem(sku, extraData, "");
    }

    @Override
    public void buyItem(MRGSPurchaseItem purchase) {
        MRGSLog.function();
        if (purchase == null) {
            // A null item still goes through the null-SKU check, so the failure reaches the
            // delegate.
            buyItem(null, null, "");
        } else {
            buyItem(purchase.getSku(), null, purchase.getDeveloperPayload());
        }
    }

    @Override
    public void buyItem(String sku, String unused, String developerPayload) {
        MRGSLog.function();
        // The second argument is ignored. A null SKU fails with code 3 and an empty product id.
        if (sku == null) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3, "Sku can not be null");
            requestFail(error, null);
            return;
        }
        MRGSBillingEntities.MRGSBankPurchaseRequest request = new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload);
        buyItemInternal(request);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest purchase) {
        if (purchase == null) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null");
            requestFail(error, null);
            return;
        }
        buyItemInternal(purchase);
    }

    private void buyItemInternal(@NonNull MRGSBillingEntities.MRGSBankPurchaseRequest purchase) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankBuyProductCalled();

        currentPurchaseRequest = Optional.of(purchase);

        // The cast holds because the cache receives only MyGamesPurchaseItem. A SKU not loaded by
        // requestProductsInfoWithRequest fails here with code 3 and a bare item for that SKU.
        final MyGamesPurchaseItem purchaseItem = (MyGamesPurchaseItem) getProductInfo(purchase.productIdentifier);
        if (purchaseItem == null) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + purchase.productIdentifier), new MRGSPurchaseItem(purchase.productIdentifier));
            return;
        }

        // The activity is captured now, so the asynchronous device id callback launches the flow
        // on the activity that was current at call time.
        final Activity activity = MRGService.instance().getCurrentActivity();
        if (activity == null) {
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), purchaseItem);
            return;
        }

        final Optional<String> userId = MRGSUsers.instance().getCurrentUserIdOptional();
        if (!userId.isPresent()) {
            requestFail(MRGSBillingError.unknownUser(), purchaseItem);
            return;
        }

        final String developerPayload = purchase.getDeveloperPayload().orElse(null);
        // getBytes counts bytes in the platform default charset, which is UTF-8 on Android. For
        // example, 200 Cyrillic letters take 400 bytes and are rejected, though they are only 200
        // characters.
        if ((developerPayload != null) && (developerPayload.getBytes().length > 255)) {
            // payload is limited to 255 bytes
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"), purchaseItem);
            return;
        }

        // Saved under the product id, so the result handlers can read it back by SKU through
        // getOriginalDeveloperPayload when the client reports.
        putDeveloperPayload(purchase.getProductIdentifier(), developerPayload);

        MRGSMetrics.addMetric(-2, 1, 2, 2);

        // The client call happens only after the device id arrives. The callback builds params
        // from the cached Product and the user id checked above.
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {
                PurchaseParams purchaseParams = PurchaseParams.newBuilder()
                        .setProduct(purchaseItem.getProduct())
                        .setAppId(MRGSApplication.instance().getAppId())
                        .setUserId(userId.get())
                        .setDeveloperPayload(developerPayload)
                        .setMyGameAuthToken(BillingUtils.retrieveMyGamesAuthToken())
                        .setDeviceId(openUDID)
                        .setCountry(MRGSDevice.instance().getCountry())
                        .setLanguage(MRGSDevice.instance().getLanguage())
                        .setAppVersionName(MRGSApplication.getInstance().getApplicationVersion())
                        .setAppVersionCode(MRGSApplication.getInstance().getApplicationBuild())
                        .build();
                client.purchase(activity, purchaseParams);
            }
        });
    }

    // pay result
    @Override
    public void onPurchasesUpdated(@NonNull OperationResult result, @Nullable List<Purchase> purchases) {
        MRGSLog.function();
        // Code 0 with a list goes to success handling. Code 0 with a null list falls through to
        // the error branch and reports responseCode 0.
        if (result.getResponseCode() == 0 && purchases != null) {
            MRGSMetrics.addMetric(-2, 1, 1, 3);
            proceedPurchasesAsync(purchases);
        } else if (result.getResponseCode() == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            MRGSMetrics.addMetric(-2, 1, 2, 12);
            userCanceledPurchases();
        } else {
            MRGSMetrics.addMetric(-2, 1, 2, 4);
            String errorMessage;
            final String debugMessage = result.getResponseMessage();
            // The client's message is preferred; without one, the error text carries the numeric
            // code.
            if (MRGSStringUtils.isNotEmpty(debugMessage)) {
                errorMessage = "onPurchasesUpdated with debugMessage: " + debugMessage;
            } else {
                errorMessage = "onPurchasesUpdated with responseCode: " + result.getResponseCode();
            }
            proceedPurchasesError(result.getResponseCode(), errorMessage);
        }
    }

    private void proceedPurchasesAsync(List<Purchase> purchases) {
        MRGSLog.function();
        // The list is copied before the handoff, so changes to the caller's list cannot affect the
        // background loop.
        final LinkedList<Purchase> purchaseCopy = new LinkedList<>(purchases);
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                for (Purchase p : purchaseCopy) {
                    proceedPurchase(p);
                }
            }
        });
    }

    private void proceedPurchase(@NonNull Purchase purchase) {
        MRGSLog.function();
        // States other than 0, 1 and 2 match no case and produce no callback.
        int purchaseState = purchase.getPurchaseState();
        // 0 - unspecified, 1 - purchased, 2 - pending
        switch (purchaseState) {
            case 1: {
                purchaseComplete(purchase);
                break;
            }
            case 2: {
                purchasePending(purchase);
                break;
            }
            case 0: {
                // getProductInfo may return null here, and then the failure result has an empty
                // product id.
                requestFail(MRGSBillingError.MRGSBillingError(0, "proceedPurchase UNSPECIFIED_STATE"), getProductInfo(purchase.getSku()));
                break;
            }
        }
    }

    private void proceedPurchasesError(int responseCode, String errorText) {
        MRGSLog.function();
        MRGSLog.error("proceedPurchasesError: " + errorText);
        // The client error carries no SKU, so the last requested SKU is used. With no request yet,
        // the empty SKU finds nothing and the failure has no item.
        String sku = currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().getProductIdentifier() : "";
        final MRGSPurchaseItem info = getProductInfo(sku);

        MRGSError error = MRGSBillingError.MyGamesBillingError(responseCode, errorText);

        requestFail(error, info);
    }

    private void userCanceledPurchases() {
        MRGSLog.function();
        String unknownSku = currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().productIdentifier : "";
        MRGSPurchaseItem productInfo = getProductInfo(unknownSku);
        MRGSError error = MRGSBillingError.MRGSBillingError(0, "User canceled purchase");
        // The payload falls back to an empty string when there is no request or its Optional is
        // null or empty, so get() below cannot throw.
        Optional<String> developerPayload = currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().developerPayload : Optional.of("");
        developerPayload = (developerPayload == null || !developerPayload.isPresent()) ? Optional.of("") : developerPayload;
        // Unlike other failures, a cancel goes to onReceiveCancelledPurchase and skips the pay
        // log.
        MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult = new MRGSBillingEntities.MRGSBankPurchaseResult(unknownSku, productInfo, error, developerPayload.get());
        callPurchaseCanceledDelegate(purchaseResult);
    }

    private void purchaseComplete(@NonNull Purchase purchase) {
        MRGSLog.function();

        // Success needs the product cached by an earlier load. Its raw product JSON, the purchase
        // JSON and the stored payload are then logged.
        MRGSPurchaseItem purchaseItem = getProductInfo(purchase.getSku());
        if (purchaseItem != null) {
            String purchaseInfo = purchaseItem.rawPurchaseInfo;
            String receipt = purchase.getOriginalJson();
            String developerPayload = getOriginalDeveloperPayload(purchase.getSku()).orElse("");
            logPurchase(purchaseInfo, receipt, developerPayload);

            MRGSBillingEntities.MRGSBankTransaction transaction = new MRGSBillingEntities.MRGSBankTransaction();
            transaction.setTransactionIdentifier(purchase.getOrderId());
            transaction.setRawPurchaseResult(purchase.getOriginalJson());
            // The cached item itself is updated with the order id and state, so later
            // getProductInfo calls for this SKU return these values.
            purchaseItem.transactionId = transaction.getTransactionIdentifier();
            purchaseItem.resultCode = purchase.getPurchaseState();
            MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult = new MRGSBillingEntities.MRGSBankPurchaseResult(purchaseItem.getSku(), purchaseItem, transaction, developerPayload);

            callPurchaseSuccessfulDelegate(Optional.of(purchaseResult));
        } else {
            // The lookup here is null again, so the failure carries a null item and an empty
            // product id.
            requestFail(MRGSBillingError.MRGSBillingError(3, "[MRGS] purchaseComplete. Purchase item is null"), getProductInfo(purchase.getSku()));
        }
    }

    private void callPurchaseSuccessfulDelegate(final Optional<MRGSBillingEntities.MRGSBankPurchaseResult> purchaseResult) {
        // An empty Optional is ignored and no callback is made.
        if (!purchaseResult.isPresent()) {
            return;
        }

        final MRGSBillingEntities.MRGSBankPurchaseResult result = purchaseResult.get();
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReceiveSuccessfullPurchase(result);
                }
            }
        });
    }

    private void purchasePending(@NonNull Purchase purchase) {
        MRGSBillingEntities.MRGSBankTransaction transaction = new MRGSBillingEntities.MRGSBankTransaction();
        transaction.setTransactionIdentifier(purchase.getOrderId());
        transaction.setRawPurchaseResult(purchase.getOriginalJson());

        // Unlike purchaseComplete, a pending purchase for an uncached SKU is still reported, with
        // a bare item holding only the SKU.
        MRGSPurchaseItem purchaseItem = getProductInfo(purchase.getSku());
        if (purchaseItem == null) {
            purchaseItem = new MRGSPurchaseItem(purchase.getSku());
        }
        String developerPayload = getOriginalDeveloperPayload(purchase.getSku()).orElse("");
        MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult = new MRGSBillingEntities.MRGSBankPurchaseResult(purchase.getSku(), purchaseItem, transaction, developerPayload);

        callPurchasePendingDelegate(purchaseResult);
    }

    private void callPurchasePendingDelegate(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReceivePendingPurchase(purchaseResult);
                }
            }
        });
    }

    private void callPurchaseCanceledDelegate(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReceiveCancelledPurchase(purchaseResult);
                }
            }
        });
    }

    private void callPurchaseFailedDelegate(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onReceiveFailedPurchase(purchaseResult);
                }
            }
        });
    }

    private void logPurchase(String purchaseInfo, String receipt, String developerPayload) {
        MRGSLog.function();
        MRGSLog.d("productInfo = " + purchaseInfo);
        MRGSLog.d("purchaseData = " + receipt);
        MRGSLog.d("payload = " + developerPayload);
    }

    private void requestFail(MRGSError error, @Nullable MRGSPurchaseItem purchaseItem) {
        // Purchase failures other than cancels funnel here. The error text is logged and sent to
        // the pay log server, then a result is built whose product id and payload come from the
        // item's SKU; both are empty when the item is null.
        MRGSLog.function(true);
        MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), purchaseItem);
        MRGSPayLog.instance().sendToServer(error.getErrorText());

        String productId = purchaseItem != null ? purchaseItem.getSku() : "";
        Optional<String> developerPayload = getOriginalDeveloperPayload(purchaseItem != null ? purchaseItem.getSku() : null);
        MRGSBillingEntities.MRGSBankPurchaseResult result = new MRGSBillingEntities.MRGSBankPurchaseResult(productId, purchaseItem, error, developerPayload.orElse(""));

        callPurchaseFailedDelegate(result);
    }

    /**
     * Loads products for one request. The constructor queues all requested SKUs as one batch and
     * maps each SKU to its type; collect sends the batch to the client, and the response turns
     * each Product into an item carrying the requested type. Success is reported after a single
     * response, and an empty queue yields immediate success with an empty list.
     */
    private static class ProductsCollector implements Collector<List<MyGamesPurchaseItem>>, OnProductResponseListener {

        private final BillingClient client;
        private final ArrayList<MyGamesPurchaseItem> validItems;
        /**
         * TreeMap keyed by SKU. A SKU repeated in the request keeps its last type, while the id
         * list keeps every copy.
         */
        private final Map<String, String> skusWithTypes = new TreeMap<>();
        private final Queue<List<String>> query = new LinkedList<>();
        /**
         * Set in collect and used by onProductsResponse, so collect must run before the client
         * answers.
         */
        private ResultCallback<List<MyGamesPurchaseItem>> callback;

        ProductsCollector(BillingClient client, MRGSBillingEntities.MRGSBankProductsRequest request) {
            this.client = client;
            this.validItems = new ArrayList<>(request.getItems().size());

            List<String> ids = new ArrayList<>();
            for (MRGSPair<String, String> item : request.getItems()) {
                skusWithTypes.put(item.first, item.second);
                ids.add(item.first);
            }
            if (ids.size() > 0) {
                query.add(ids);
            }
        }

        private void fillResult(@NonNull List<Product> productList) {
            for (Product product : productList) {
                MyGamesPurchaseItem item = MyGamesPurchaseItem.from(product);
                // A returned product whose SKU was not requested gets a null type.
                item.type = skusWithTypes.get(product.getSku());
                validItems.add(item);
            }
        }

        @Override
        public void collect(@NonNull ResultCallback<List<MyGamesPurchaseItem>> callback) {
            this.callback = callback;
            List<String> ids = query.poll();
            if (ids != null) {
                ProductsParams params = ProductsParams.newBuilder()
                        .setSkus(ids)
                        .setAppId(MRGSApplication.instance().getAppId())
                        .build();
                client.queryProducts(params, this);
            } else {
                // The same validItems list is passed on each success, so the caller holds the
                // collector's own list.
                callback.onSuccess(validItems);
            }
        }

        @Override
        public void onProductsResponse(@NonNull OperationResult result, @Nullable List<Product> skuDetailsList) {
            // Code 0 with a null list still succeeds with the items gathered so far. Any other
            // code fails with error 1, with the code in the text.
            if (result.getResponseCode() == 0) {
                if (skuDetailsList != null) {
                    fillResult(skuDetailsList);
                }
                MRGSLog.d("Loading skuDetails OK. Result: " + skuDetailsList);
                callback.onSuccess(validItems);
            } else {
                String reason = "Error loading skuDetails. Response code: " + result.getResponseCode();
                MRGSLog.error(reason);

                MRGSError error = MRGSBillingError.MyGamesBillingError(1, reason);
                callback.onFailed(error);
            }
        }
    }

}
