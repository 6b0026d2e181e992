/*
 * Sells in-app products through the Facebook cloud gaming InAppPurchaseLibrary, behind the
 * MRGSBilling interface. Product details are loaded into a sku-keyed map that every later step
 * reads. A purchase runs through an availability check, the platform purchase call, server receipt
 * verification, and then consumption through getPurchases and consumePurchase; only after that is
 * success reported. Each result reaches listeners through MRGSThreadUtil.invokeInUiThread, going
 * to delegateEx when it is set and to the legacy delegate otherwise. Products must be loaded
 * first: buying an unknown sku fails with code 3, and restoreTransaction returns at once while the
 * map is empty.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.billing.internal.Collector;
import ru.pelraro.mrgservice.billing.internal.facebook.OwnedPurchasesCollector;
import ru.pelraro.mrgservice.billing.internal.facebook.Product;
import ru.pelraro.mrgservice.billing.internal.facebook.ProductCollector;
import ru.pelraro.mrgservice.billing.internal.facebook.Purchase;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * A lazily created singleton, reached through getInstance. Its state is shared by purchase,
 * restore and verification callbacks, which arrive on background and UI threads.
 */
public class MRGSFacebookCloudBilling extends MRGSBilling {

    private static final String TAG = "MRGSFacebookCloudBilling";
    /**
     * A purchase error with this code is reported as a cancellation through userCanceledPurchases
     * rather than as a failure.
     */
    private static final int CODE_USER_CANCEL = 2581004;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile MRGSBilling instance;

    private final Context context;
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    @NonNull
    private Optional<MRGSBillingDelegateEx> delegateEx = Optional.empty();
    /**
     * When true, every successful product load is followed by restoreTransaction, after the
     * delegates have been told about the products.
     */
    private boolean autoRestoreTransactions;
    /**
     * Maps each sku to its Product. It is filled by addProductInfo, and purchaseComplete updates
     * the Product objects in place. Lookups go through getProductInfoInternal.
     */
    private final Map<String, Product> products = new ConcurrentHashMap<>();
    /**
     * Guards restoreTransaction against re-entry. It is cleared when the restore queue drains,
     * when the service is unavailable, when collection fails, or when no owned purchases are
     * found.
     */
    private volatile boolean isRestoreTransactionRunning;
    /**
     * Holds one entry per owned purchase found by a restore. Each success or failure report polls
     * one entry, and the last one triggers the restore-complete callback.
     */
    private final ConcurrentLinkedQueue<Purchase> purchasesToBeRestored = new ConcurrentLinkedQueue<>();
    /**
     * The last request given to buyItemInternal. requestFail(int, ...) uses its sku when the
     * server answer has none.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseRequest> currentPurchaseRequest = Optional.empty();
    /**
     * The result built by purchaseComplete while the receipt is being verified. It is delivered
     * once consumption succeeds. This is a single slot, so a later purchase replaces it.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseResult> currentPurchaseResult = Optional.empty();
    /**
     * Records the payment ids of non-"cons" purchases per user after consumption. purchaseComplete
     * checks it to report them again without server verification.
     */
    private final MRGSBillingTransactions transactions = new MRGSBillingTransactions();
    /**
     * Callbacks waiting for the pending onReady check. Every access is synchronized on the list
     * itself.
     */
    private final List<MRGSBillingAvailableCallback> checkBillingCallbacks = new ArrayList<>();
    /**
     * True while an onReady request is in flight, so callers arriving meanwhile only queue their
     * callback.
     */
    private volatile boolean isBillingAvailableRunning = false;

    MRGSFacebookCloudBilling(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static MRGSBilling getInstance() {
        // The volatile field is read once into a local, so the fast path costs a single volatile
        // read. It is read again under the lock in case another thread has created the instance
        // meanwhile.
        MRGSBilling i = instance;
        if (i == null) {
            synchronized (MRGSFacebookCloudBilling.class) {
                i = instance;
                if (i == null) {
                    final Context context = MRGService.getAppContext();
                    i = instance = new MRGSFacebookCloudBilling(context);
                }
            }
        }
        return i;
    }

    /**
     * Replaces any earlier entry with the same sku, so reloading products refreshes their details.
     */
    private void addProductInfo(@NonNull final Product product) {
        MRGSLog.function();
        MRGSLog.d("add item sku: " + product.getSku() + "; item: " + product);
        products.put(product.getSku(), product);
        MRGSLog.d("size: " + products.size());
    }

    private void callLoadProductsFinishedDelegate(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        // Notifies listeners on the UI thread. delegateEx gets the full response, while the legacy
        // delegate gets only validItems. The auto-restore runs in the same task, after the
        // notification.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(delegateEx.isPresent()) {
                    delegateEx.get().onReceiveProductsResponce(response);
                }
                if (!delegateEx.isPresent() && MRGSFacebookCloudBilling.this.delegate.isPresent()) {
                    MRGSFacebookCloudBilling.this.delegate.get().loadProductsDidFinished(
                            MRGSFacebookCloudBilling.this, response.validItems);
                }
                if (autoRestoreTransactions) {
                    restoreTransaction();
                }
            }
        });
    }

    /**
     * The legacy delegate receives an empty list here, so to it a failed load looks like a load
     * with no products. No auto-restore follows a failure.
     */
    private void callLoadProductsFinishedFailedDelegate(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(delegateEx.isPresent()) {
                    delegateEx.get().onReceiveProductsError(response);
                }
                if (!delegateEx.isPresent() && MRGSFacebookCloudBilling.this.delegate.isPresent()) {
                    ArrayList<MRGSPurchaseItem> purchaseItems = new ArrayList<>();
                    MRGSFacebookCloudBilling.this.delegate.get().loadProductsDidFinished(
                            MRGSFacebookCloudBilling.this, purchaseItems);
                }
            }
        });
    }

    /**
     * Unlike the failure and success paths, a cancellation does not advance the restore queue.
     */
    private void callPurchaseCanceledDelegate(final MRGSBillingEntities.MRGSBankPurchaseResult result) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(delegateEx.isPresent()) {
                    delegateEx.get().onReceiveCancelledPurchase(result);
                }
                if (!delegateEx.isPresent() && MRGSFacebookCloudBilling.this.delegate.isPresent()) {
                    MRGSFacebookCloudBilling.this.delegate.get().purchaseFail(
                            MRGSFacebookCloudBilling.this, result.getPurchaseItem(), result.getError().getErrorText());
                }
            }
        });
    }

    /**
     * Every failure reported through requestFail ends here, so during a restore each failure also
     * counts toward completion.
     */
    private void callPurchaseFailedDelegate(final MRGSBillingEntities.MRGSBankPurchaseResult result) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(delegateEx.isPresent()) {
                    delegateEx.get().onReceiveFailedPurchase(result);
                }
                if (!delegateEx.isPresent() && MRGSFacebookCloudBilling.this.delegate.isPresent()) {
                    MRGSFacebookCloudBilling.this.delegate.get().purchaseFail(
                            MRGSFacebookCloudBilling.this, result.getPurchaseItem(), result.getError().getErrorText());
                }
                callTransactionRestoreCompleteIfNeed();
            }
        });
    }

    /**
     * An empty Optional delivers nothing and leaves the restore queue untouched. A present result
     * is delivered, and then one restore entry is consumed.
     */
    private void callPurchaseSuccessfulDelegate(@NonNull Optional<MRGSBillingEntities.MRGSBankPurchaseResult> purchaseResult) {
        if(!purchaseResult.isPresent()) {
            return;
        }

        final MRGSBillingEntities.MRGSBankPurchaseResult result = purchaseResult.get();
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(delegateEx.isPresent()) {
                    delegateEx.get().onReceiveSuccessfullPurchase(result);
                }
                if (!delegateEx.isPresent() && MRGSFacebookCloudBilling.this.delegate.isPresent()) {
                    MRGSFacebookCloudBilling.this.delegate.get().purchaseComplete(
                            MRGSFacebookCloudBilling.this, result.getPurchaseItem(), "OK");
                }
                callTransactionRestoreCompleteIfNeed();
            }
        });
    }

    /**
     * Only delegateEx is told that a restore has completed. The legacy delegate has no such
     * callback here.
     */
    private void callTransactionRestoreComplete() {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if(delegateEx.isPresent()) {
                    delegateEx.get().onTransactionsRestoreCompleted();
                }
            }
        });
    }

    /**
     * Counts reports, not specific purchases: each report removes the head entry, whichever
     * purchase it concerned. For example, a restore that finds 3 purchases completes after three
     * reports, going 3→2→1→0. A report while no restore is running changes nothing.
     */
    @MainThread
    private void callTransactionRestoreCompleteIfNeed() {
        if (isRestoreTransactionRunning) {
            purchasesToBeRestored.poll();
            if (purchasesToBeRestored.isEmpty()) {
                isRestoreTransactionRunning = false;
                callTransactionRestoreComplete();
            }
        }
    }

    /**
     * Lists the user's purchases on a background thread and looks for the first entry whose sku
     * matches the item. If none matches or the call fails, the purchase fails. If the match is
     * already consumed, it is recorded and reported as a success. Otherwise it is passed to the
     * consuming overload.
     */
    private void consumeBoughtItemAsync(final @NonNull Product item) {
        MRGSLog.function();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                InAppPurchaseLibrary.getPurchases(context, null, new DaemonRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A null response, an error response or a missing array each end in
                        // requestFail with the item, so the delegate is still answered.
                        if (response == null ) {
                            requestFail(MRGSBillingError.facebookError(1, "InAppPurchaseLibrary.consumePurchase, failed: response is null"), item);
                            return;
                        }

                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            MRGSLog.v(TAG + " InAppPurchaseLibrary.consumePurchase, failed: " + error);
                            requestFail(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), item);
                            return;
                        }

                        JSONArray purchase_data = response.getJSONArray();
                        if (purchase_data == null ) {
                            requestFail(MRGSBillingError.facebookError(1, "InAppPurchaseLibrary.getPurchases didn't have unconsumed purchases"), item);
                            return;
                        }
                        Purchase maybePurchase =  null;
                        // An entry that cannot be parsed is logged and skipped, so one bad entry
                        // does not hide a later match.
                        for (int i = 0; i < purchase_data.length(); i++) {
                            try {
                                Purchase decodedPurchase = Purchase.from(purchase_data.getJSONObject(i));
                                if (item.getSku().equals(decodedPurchase.getSku()) ) {
                                    maybePurchase = decodedPurchase;
                                    break;
                                }
                            } catch (Throwable e) {
                                MRGSLog.v(TAG + " couldn't parse unconsumed purchase: " + e);
                            }
                        }
                        if (maybePurchase == null ) {
                            requestFail(MRGSBillingError.facebookError(1, "InAppPurchaseLibrary.getPurchases didn't contain expected purchase"), item);
                        } else if (maybePurchase.isConsumed()) {
                            // Only non-"cons" products are recorded. With no current user, the id
                            // is stored under an empty user string.
                            if (!"cons".equals(item.type)) {
                                String transactionIdentifier = maybePurchase.getPaymentId();
                                String userId = MRGSUsers.instance().getCurrentUserIdOptional().orElse("");
                                transactions.saveTransaction(transactionIdentifier, userId);
                            }
                            // Delivers the result saved by purchaseComplete; nothing is delivered
                            // if that slot is empty.
                            callPurchaseSuccessfulDelegate(currentPurchaseResult);
                        } else {
                            consumeBoughtItemAsync(item, maybePurchase);
                        }
                    }
                });
            }
        });
    }


    /**
     * Consumes one purchase, using the purchase token that purchaseComplete copied onto the
     * Product. On success it records the transaction and reports the saved result, just as the
     * already-consumed branch does.
     */
    private void consumeBoughtItemAsync(final @NonNull Product item, @NonNull final Purchase purchase) {
        MRGSLog.function();
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject consumeData = new JSONObject();
                try {
                    // If the request body cannot be built, the purchase fails before any network
                    // call is made.
                    consumeData.put("purchaseToken", item.getPurchaseToken());
                } catch (JSONException e) {
                    requestFail(MRGSBillingError.MRGSBillingError(1, "consume purchase failed, can't create request: " + e), item);
                    return;
                }

                InAppPurchaseLibrary.consumePurchase(context, consumeData, new DaemonRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null ) {
                            requestFail(MRGSBillingError.facebookError(1, "InAppPurchaseLibrary.consumePurchase, failed: response is null"), item);
                            return;
                        }

                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            MRGSLog.v(TAG + " InAppPurchaseLibrary.consumePurchase, failed: " + error);
                            requestFail(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), item);
                            return;
                        }

                        // As in the already-consumed branch, only non-"cons" payment ids are
                        // recorded under the current user, or under an empty string when there is
                        // none.
                        if (!"cons".equals(item.type)) {
                            String transactionIdentifier = purchase.getPaymentId();
                            String userId = MRGSUsers.instance().getCurrentUserIdOptional().orElse("");
                            transactions.saveTransaction(transactionIdentifier, userId);
                        }
                        callPurchaseSuccessfulDelegate(currentPurchaseResult);

                    }
                });
            }
        });
    }

    /**
     * Checks run in a fixed order, each ending in requestFail: the sku must be loaded (code 3), an
     * activity must exist (code 1), a user must be known (code 2), and the payload must fit in 255
     * bytes (code 1). Only then is billing availability checked and the platform purchase started.
     */
    private void buyItemInternal(@NonNull MRGSBillingEntities.MRGSBankPurchaseRequest purchaseRequest) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankBuyProductCalled();
        // Stored before any check, so a later server failure without a sku can still be matched to
        // this request.
        currentPurchaseRequest = Optional.of(purchaseRequest);

        Activity activity = MRGService.instance().getCurrentActivity();
        final Optional<Product> product = getProductInfoInternal(purchaseRequest.getProductIdentifier());
        if (!product.isPresent()) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + purchaseRequest.getProductIdentifier()),
                    new MRGSPurchaseItem(purchaseRequest.getProductIdentifier()));
            return;
        }
        final Product item = product.get();

        if (activity == null) {
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), item);
            return;
        }


        if (!(MRGSUsers.instance().getCurrentUserIdOptional().isPresent())) {
            requestFail(MRGSBillingError.MRGSBillingError(2, "[MRGS] BuyItem: current user is unknown! Payment is not available!"), item);
            return;
        }

        String developerPayload = purchaseRequest.getDeveloperPayload().orElse(null);

        // The limit is on encoded bytes, not characters. On Android's UTF-8 default, 120 two-byte
        // characters give 240 bytes and pass, while 130 give 260 and fail.
        if(developerPayload != null && developerPayload.getBytes().length > 255) {
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"), item);
            return;
        }

        // Saved under the sku before the network call. requestFail reads it back for the failure
        // result, and sendRequestToServer reads the user from it for "cons" products.
        putDeveloperPayload(purchaseRequest.getProductIdentifier(), developerPayload);

        final MRGSBillingEntities.MRGSBankPurchaseRequest request = purchaseRequest;

        isBillingAvailable(this.context , new MRGSBillingAvailableCallback() {
            @Override
            public void onAvailable(boolean isAvailable) {
                if (!isAvailable) {
                    final MRGSError mrgsError = MRGSBillingError.MRGSBillingError(1, "buyItem failed, case service unavailable");
                    requestFail(mrgsError, item);
                    return;
                }

                MRGSMetrics.addMetric(-2, 1, 2, 2);

                // The purchase parameters carry the sku as productID. developerPayload is added
                // only when the request has one.
                final JSONObject payParams = new JSONObject();
                try {
                    payParams.put("productID", item.getSku());
                    if(request.hasDeveloperPayload()) {
                        payParams.put("developerPayload", request.getDeveloperPayload().get());
                    }
                } catch (JSONException e) {
                    MRGSError mrgsError = MRGSBillingError.MRGSBillingError(1, "buyItem failed, can't create request: " + e);
                    requestFail(mrgsError, item);
                    return;
                }

                // Every outcome, including a null response, is handled by onPurchasesUpdated with
                // the Product resolved above.
                InAppPurchaseLibrary.purchase(context, payParams, new DaemonRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        MRGSLog.v(TAG + " InAppPurchaseLibrary.purchase, onCompleted");
                        onPurchasesUpdated(item, response);
                    }
                });
            }
        });
    }

    /**
     * Returns an empty Optional for a null identifier or a sku that has not been loaded. It never
     * returns null.
     */
    @NonNull
    private Optional<Product> getProductInfoInternal(String productIdentifier) {
        MRGSLog.function();
        Product item = null;
        if( productIdentifier != null && products.containsKey(productIdentifier) ) {
            item = products.get(productIdentifier);
            MRGSLog.d("getProductInfoInternal item is: " + item);
            return Optional.ofNullable(item);
        }
        MRGSLog.d("getProductInfoInternal item is: " + item);
        return Optional.empty();
    }

    private void logPurchase(String billingData, String payload) {
        MRGSLog.vp("dataSignature = " + billingData);
        MRGSLog.vp("payload = " + payload);
    }


    /**
     * The shared entry point for new purchases from onPurchasesUpdated and for owned purchases
     * found by restoreTransaction.
     */
    private void proceedPurchase(@NonNull Purchase purchase) {
        MRGSLog.function();
        purchaseComplete(purchase);
    }

    /**
     * Copies the payment id and purchase token onto the shared Product, so that consumption can
     * use them later. If this payment id is already recorded for the current user, success is
     * reported at once. Otherwise the result is saved in currentPurchaseResult and the receipt is
     * sent for verification.
     */
    private void purchaseComplete(@NonNull Purchase purchase) {
        MRGSLog.function();
        String sku = purchase.getSku();
        Optional<Product> maybeProduct = getProductInfoInternal(sku);
        if (maybeProduct.isPresent()) {
            Product product = maybeProduct.get();
            product.transactionId = purchase.getPaymentId();
            product.purchaseToken = purchase.getPurchaseToken();

            final String billingData = purchase.getSignedRequest();
            final String payload = purchase.getDeveloperPayload();
            logPurchase(billingData, payload);

            final MRGSBillingEntities.MRGSBankTransaction transaction = new MRGSBillingEntities.MRGSBankTransaction();
            transaction.setTransactionIdentifier(purchase.getPaymentId());
            transaction.setSignature(billingData);

            Optional<MRGSBillingEntities.MRGSBankPurchaseResult> result = Optional.of(new MRGSBillingEntities.MRGSBankPurchaseResult(product.getSku(), product, transaction, payload));

            String transactionIdentifier = transaction.getTransactionIdentifier();
            String userId = MRGSUsers.instance().getCurrentUserIdOptional().orElse("");
            if (transactions.isTransactionSent(transactionIdentifier, userId)) {
                callPurchaseSuccessfulDelegate(result);
            } else {
                currentPurchaseResult = result;
                sendRequestToServer(product, purchase, payload);
            }
        } else {
            // A purchase for a sku that is not loaded fails with code 3. getProductInfo supplies a
            // placeholder item that carries only the sku.
            requestFail(MRGSBillingError.MRGSBillingError(3, "[MRGS] purchaseComplete failed, case product item is null"), getProductInfo(sku));
        }
    }

    /**
     * Logs the error and sends its text to the server. It then builds a failed result with the
     * payload saved for the sku, or an empty one. With a null item, both the sku and the payload
     * are empty strings.
     */
    private void requestFail(MRGSError error, @Nullable final MRGSPurchaseItem item) {
        MRGSLog.function(true);
        MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), item);
        MRGSPayLog.instance().sendToServer(error.getErrorText());

        final String sku = item != null ? item.getSku() : "";
        Optional<String> developerPayload = getOriginalDeveloperPayload(item != null ? item.getSku() : null);
        final MRGSBillingEntities.MRGSBankPurchaseResult result = new MRGSBillingEntities.MRGSBankPurchaseResult(
                sku, item, error, developerPayload.orElse(""));
        callPurchaseFailedDelegate(result);
    }

    /**
     * Builds a BankCheckReceipt from the purchase and the product and hands it to
     * MRGSTransferManager. The server's answer comes back through the requestSuccess and
     * requestFail overrides.
     */
    private void sendRequestToServer(@NonNull Product product, @NonNull Purchase purchase, String developerPayload) {
        // A sku already awaiting verification is not sent again: that purchase fails instead, so it
        // is still answered. The sku is added below and removed again by requestSuccess or
        // requestFail, so only one receipt per sku is in flight at a time.
        if (!productsOnVerification.contains(product.getSku())) {
            final MRGSRequest.BankCheckReceipt billingParams2Send = new MRGSRequest.BankCheckReceipt(false);

            String price = purchase.getPrice();
            // A price is set only when the purchase has a non-empty one. For example, "1.99" is
            // sent as 1.99 together with the purchase currency.
            if (MRGSStringUtils.isNotEmpty(price)) {
                billingParams2Send.setPrice(Double.parseDouble(price), purchase.getCurrency());
            }

            billingParams2Send.setProductDescription(product.getDescription())
                    .setProductTitle(product.getTitle())
                    .setProductSku(product.getSku())
                    .setTransactionReceipt(purchase.getSignedRequest())
                    .setTransactionId(purchase.getPaymentId())
                    .setDeveloperPayload(developerPayload)
                    .setBilling(getBillingName());

            // For "cons" products, the user comes from the payload saved for the sku, then from
            // the current user, then an empty string. Other types use only the current user.
            if ("cons".equals(product.type)) {
                String fromPayloadUserId = getUserFromDeveloperPayload(purchase.getSku()).orElse(MRGSUsers.instance().getCurrentUserIdOptional().orElse(""));
                billingParams2Send.setUserId(fromPayloadUserId);
            } else {
                String userId = MRGSUsers.instance().getCurrentUserIdOptional().orElse("");
                billingParams2Send.setUserId(userId);
            }

            billingParams2Send.setProductType(product.getType());

            MRGSLog.vp("billing params2Send = " + billingParams2Send.build());

            productsOnVerification.add(purchase.getSku());
            MRGSTransferManager.addToSendingBuffer(billingParams2Send);
            MRGSLog.v("Product info was send");
        } else {
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] purchase of this sku is already on verification"), product);
        }
    }

    /**
     * The result keeps the platform error code but uses a fixed text, and it takes the payload
     * stored on the Product.
     */
    private void userCanceledPurchases( @NonNull Product item, @NonNull FacebookRequestError error ) {
        MRGSLog.function();
        final MRGSError mrgsError = MRGSBillingError.facebookError( error.getErrorCode(), "User canceled purchase");
        callPurchaseCanceledDelegate(new MRGSBillingEntities.MRGSBankPurchaseResult(item.getSku(), item, mrgsError, item.getDeveloperPayload()));
    }

    @Override
    public void autoRestoreTransactions(boolean autoRestoreTransactions) {
        MRGSLog.v(TAG + " autoRestoreTransactions is " + (autoRestoreTransactions ? "enabled" : "disabled"));
        this.autoRestoreTransactions = autoRestoreTransactions;
    }

    /**
     * Delegates through buyItem(sku, null) to the three-argument form with an empty payload.
     */
    @Override
    public void buyItem(String sku) {
        MRGSLog.function();
        buyItem(sku, null);
    }

    @Override
    public void changeItem(String newSku, String oldSku, String developerPayload) {
    }

    @Override
    public void changeItem(String newSku, String oldSku, String developerPayload, String billingPeriod) {
    }

    @Override
    public void changeItem(MRGSPurchaseItem newItem, MRGSPurchaseItem oldItem) {
    }

    /**
     * Sent as the billing name with every receipt sent for verification.
     */
    @Override
    public String getBillingName() {
        return "facebook-cloud";
    }

    /**
     * Never returns null. An unknown sku yields a new MRGSPurchaseItem that carries only that sku.
     */
    @Override
    public MRGSPurchaseItem getProductInfo(String productIdentifier) {
        Optional<Product> item = getProductInfoInternal(productIdentifier);
        return item.isPresent() ? item.get() : new MRGSPurchaseItem(productIdentifier);
    }


    /**
     * A null or empty list fails at once with code 3. Otherwise each item becomes a sku/type pair
     * for getProductsInfoWithTypes.
     */
    @Override
    public void getProductsInfoFromPurchaseInfo(@Nullable ArrayList<MRGSPurchaseItem> purchaseInfo) {
        MRGSLog.function();

        if (purchaseInfo == null || purchaseInfo.isEmpty()) {
            MRGSError mrgsError = MRGSBillingError.MRGSBillingError(3, "getProductsInfoFromPurchaseInfo with empty products");
            callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(mrgsError));
            return;
        }

        ArrayList<Pair<String, String>> products = new ArrayList<>(purchaseInfo.size());
        for (MRGSPurchaseItem purchaseItem : purchaseInfo) {
            products.add( new Pair<>(purchaseItem.getSku(), purchaseItem.getType()) );
        }

        getProductsInfoWithTypes(products);
    }

    /**
     * Copies each pair into a products request and runs it through requestProductsInfoWithRequest.
     */
    @Override
    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> productsToLoad) {
        MRGSLog.function();
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();

        for (Pair<String, String> p : productsToLoad) {
            request.add(p.first, p.second);
        }
        requestProductsInfoWithRequest(request);
    }

    /**
     * Only checks whether the library class can be loaded; it does not contact the service. The
     * asynchronous overload below performs the real readiness check.
     */
    @Override
    public boolean isBillingAvailable(Context context) {
        try {
            Class.forName("com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary");
            return true;
        } catch (ClassNotFoundException e) {

        }
        return false;
    }

    @Override
    public void onPause() {
        MRGSLog.function();
    }

    /**
     * Sorts a purchase response into one of four outcomes: a null response fails, an error with
     * CODE_USER_CANCEL becomes a cancellation, any other error fails with the platform code, and a
     * present JSON object is parsed and passed to proceedPurchase.
     */
    public void onPurchasesUpdated(@NonNull Product item, @Nullable GraphResponse response) {
        MRGSLog.function();

        if (response == null) {
            MRGSLog.v(TAG + " Purchase response is null" );
            requestFail(MRGSBillingError.facebookError(1, "Purchase response is null"), item);
            return;
        }

        FacebookRequestError error = response.getError();
        if (error != null) {
            if (error.getErrorCode() == CODE_USER_CANCEL) {
                MRGSMetrics.addMetric(-2, 1, 2, 12);
                userCanceledPurchases(item, error);

            } else {
                MRGSLog.v(TAG + " InAppPurchaseLibrary.purchase, failed: " + error);
                MRGSMetrics.addMetric(-2, 1, 2, 4);
                requestFail(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), item);
            }
            return;
        }

        JSONObject jPurchase = response.getJSONObject();
        // A response with no error but no JSON object also fails, with code 0.
        if (jPurchase == null) {
            MRGSLog.v(TAG + " InAppPurchaseLibrary.purchase, jPurchase is null");
            requestFail(MRGSBillingError.facebookError(0, "purchase response is null"), item);
        } else {
            MRGSMetrics.addMetric(-2, 1, 1, 3);
            proceedPurchase(Purchase.from(jPurchase));
        }
    }

    @Override
    public void onResume() {
        MRGSLog.function();
    }

    @Override
    public void redeemPromoCode(String data) {

    }

    /**
     * An empty request fails with code 3 before the availability check. Otherwise a
     * ProductCollector fetches the products, which are stored and then reported together with the
     * requested skus that were not found.
     */
    @Override
    public void requestProductsInfoWithRequest(final MRGSBillingEntities.MRGSBankProductsRequest productsRequest) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().loadBankProductsCalled();

        if(productsRequest.isEmpty()) {
            MRGSError mrgsError = MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products");
            callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(mrgsError));
            return;
        }

        isBillingAvailable(this.context , new MRGSBillingAvailableCallback() {
            @Override
            public void onAvailable(boolean isAvailable) {
                if (!isAvailable) {
                    final MRGSError mrgsError = MRGSBillingError.MRGSBillingError(1, "requestProductsInfoWithRequest failed, case service unavailable");
                    callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(mrgsError));
                    return;
                }

                ProductCollector collector = new ProductCollector(MRGSFacebookCloudBilling.this.context, productsRequest);
                collector.collect(new Collector.ResultCallback<List<Product>>() {
                    @Override
                    public void onFailed(@NonNull MRGSError error) {
                        callLoadProductsFinishedFailedDelegate(new MRGSBillingEntities.MRGSBankProductsResponse(error));
                    }

                    @Override
                    public void onSuccess(@NonNull List<Product> result) {
                        // Products are stored before the delegates are notified, so lookups made
                        // from the callback already see them.
                        for (Product product: result) {
                            addProductInfo(product);
                        }

                        List<String> invalidIdentifiers = new LinkedList<>();
                        Set<String> validIdentifiersSet = new HashSet<>();

                        for (Product i: result) {
                            validIdentifiersSet.add(i.getSku());
                        }

                        // A requested sku is invalid when no returned product has it. For example,
                        // a request for A, B and C that returns A and C reports invalid [B].
                        for (MRGSPair<String, String> p: productsRequest.getItems()) {
                            if (!validIdentifiersSet.contains(p.first)) {
                                invalidIdentifiers.add(p.first);
                            }
                        }

                        MRGSBillingEntities.MRGSBankProductsResponse response = new MRGSBillingEntities.MRGSBankProductsResponse(result, invalidIdentifiers);
                        callLoadProductsFinishedDelegate(response);
                    }
                });
            }
        });
    }

    /**
     * The server accepted the receipt. An unknown sku clears every pending verification and fails
     * with code 3. A known sku leaves verification and moves on to consumption.
     */
    @Override
    void requestSuccess(String json, String sku, MRGSMap receipt) {
        MRGSLog.function(true);
        MRGSLog.v(TAG + " requestSuccess answer: " + json);
        Optional<Product> maybeItem = getProductInfoInternal(sku);
        if (!maybeItem.isPresent()) {
            MRGSError mrgsError = MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + sku);
            productsOnVerification.clear();
            requestFail(mrgsError, new MRGSPurchaseItem(sku));
            return;
        }

        productsOnVerification.remove(sku);
        requestSuccess( maybeItem.get() );
    }


    /**
     * Success is not reported here; it is reported only after consumption finishes.
     */
    private void requestSuccess(@NonNull final Product item) {
        MRGSLog.function(true);
        consumeBoughtItemAsync(item);
    }

    /**
     * Does nothing when no products are loaded or a restore is already running. The flag is set
     * before the asynchronous availability check, so a second call made meanwhile is rejected.
     */
    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().bankRestoreProductsCalled();

        if (products.isEmpty()) {
            MRGSLog.v("restoreTransaction called but products list is empty");
            return;
        } else if (isRestoreTransactionRunning) {
            MRGSLog.v("restoreTransaction is already running");
            return;
        }

        isRestoreTransactionRunning = true;

        isBillingAvailable(this.context , new MRGSBillingAvailableCallback() {
            @Override
            public void onAvailable(boolean isAvailable) {
                if (!isAvailable) {
                    isRestoreTransactionRunning = false;
                    MRGSLog.v("restoreTransaction failed, case service unavailable");
                    return;
                }
                // Emptied before collecting, so leftover entries from an earlier restore do not
                // distort the count.
                purchasesToBeRestored.clear();
                // The collector receives a read-only view of the product map, so it cannot change
                // it.
                OwnedPurchasesCollector collector = new OwnedPurchasesCollector(MRGSFacebookCloudBilling.this.context, Collections.unmodifiableMap(products));
                collector.collect(new Collector.ResultCallback<List<Purchase>>() {
                    @Override
                    public void onFailed(@NonNull MRGSError error) {
                        isRestoreTransactionRunning = false;
                        MRGSLog.v("restoreTransaction error, cause: " + error.getErrorText());
                    }

                    @Override
                    public void onSuccess(@NonNull final List<Purchase> result) {
                        purchasesToBeRestored.addAll(result);

                        // With no owned purchases, the restore completes at once. Otherwise each
                        // purchase goes through the normal purchase flow, and each report drains
                        // one queue entry.
                        if(purchasesToBeRestored.isEmpty()) {
                            MRGSLog.v("restoreTransaction list is empty");
                            isRestoreTransactionRunning = false;
                            callTransactionRestoreComplete();
                        } else {
                            for (Purchase item: purchasesToBeRestored) {
                                proceedPurchase(item);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Passing null clears the legacy delegate.
     */
    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        MRGSLog.function();
        this.delegate = Optional.ofNullable(delegate);
    }

    /**
     * Passing null clears delegateEx, so the legacy delegate receives callbacks again.
     */
    @Override
    public void setDelegateEx(@Nullable MRGSBillingDelegateEx delegateEx) {
        MRGSLog.function();
        this.delegateEx = Optional.ofNullable(delegateEx);
    }

    @Override
    public void buyItem(String sku, String oldSku) {
        MRGSLog.function();
        buyItem(sku, oldSku, "");
    }

    /**
     * A null item is forwarded with a null sku, so it is reported as a code 3 failure.
     */
    @Override
    public void buyItem(MRGSPurchaseItem item) {
        MRGSLog.function();
        if (item == null) {
            buyItem(null, null, "");
        } else {
            buyItem(item.getSku(), null, item.getDeveloperPayload());
        }
    }

    @Override
    public void buyItem(String newSku, String oldSubIdentifier, String developerPayload) {
        MRGSLog.function();
        // Fails with a null item, so the failure result carries an empty sku and payload.
        if (newSku == null) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), null);
            return;
        }
        MRGSBillingEntities.MRGSBankPurchaseRequest purchaseInfo = new MRGSBillingEntities.MRGSBankPurchaseRequest(newSku, developerPayload);
        buyItemInternal(purchaseInfo);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest purchaseInfo) {
        if(purchaseInfo == null) {
            requestFail(MRGSBillingError.MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null"), null);
            return;
        }

        // Requests with an old subscription identifier go to changeItem, with an empty string when
        // there is no payload. Only requests without one are purchased.
        if (!purchaseInfo.oldSubscriptionIdentifier.isPresent()) {
            buyItemInternal(purchaseInfo);
        } else {
            changeItem(purchaseInfo.productIdentifier, purchaseInfo.oldSubscriptionIdentifier.get(), purchaseInfo.developerPayload.orElse(""));
        }
    }

    /**
     * Handles a server rejection of a sent receipt: it resolves the sku to a loaded Product and
     * reports the failure through the private requestFail.
     */
    @Override
    void requestFail(int errorCode, String answer, String sku, MRGSMap receipt) {
        Product p = null;
        // When the sku is null, the sku of the last purchase request is used instead. If the sku
        // cannot be matched, every pending verification is cleared.
        if (sku == null) {
            if (currentPurchaseRequest.isPresent()) {
                sku = currentPurchaseRequest.get().getProductIdentifier();
            }
        }
        Optional<Product> maybeItem = getProductInfoInternal(sku);
        if (maybeItem.isPresent()) {
            productsOnVerification.remove(sku);
        } else {
            productsOnVerification.clear();
        }
        // An unresolved sku passes a null item, so the failure reports an empty sku and no stored
        // payload.
        requestFail(MRGSBillingError.MRGSBillingError(errorCode, answer),
                maybeItem.isPresent() ? maybeItem.get() : p);
    }

    /**
     * A null callback returns without starting a check. Callers that arrive while an onReady
     * request is running only queue their callback, and that single response answers them all.
     */
    @Override
    public void isBillingAvailable(@NonNull final Context context, @Nullable MRGSBillingAvailableCallback callback) {
        MRGSLog.function();
        if(callback == null) {
            return;
        }
        synchronized (checkBillingCallbacks) {
            checkBillingCallbacks.add(callback);
        }
        if(isBillingAvailableRunning) {
            return;
        }
        isBillingAvailableRunning = true;

        InAppPurchaseLibrary.onReady(context, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                MRGSLog.d(TAG + " isBillingAvailable response: " + response);
                List<MRGSBillingAvailableCallback> callbacksToInvoke;
                boolean result;
                // The pending callbacks are copied and cleared, and the flag is reset, all under
                // the lock. A callback registered after this point starts a fresh onReady request
                // instead of being lost.
                synchronized (checkBillingCallbacks) {
                    callbacksToInvoke = new ArrayList<>(checkBillingCallbacks);
                    checkBillingCallbacks.clear();
                    isBillingAvailableRunning = false;
                }

                // A response that carries an error means billing is unavailable, whatever its body
                // holds. For example, with no error, a body of {} gives true and {"a":1} gives
                // false.
                if (response.getError() != null) {
                    result = false;
                } else {
                    // billing is treated as available only when the response object is present and empty
                    JSONObject jResponse = response.getJSONObject();
                    if (jResponse != null && jResponse.length() == 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                // Callbacks run outside the lock, so one that calls isBillingAvailable again
                // queues a new check rather than joining this one.
                for(MRGSBillingAvailableCallback callback: callbacksToInvoke) {
                    callback.onAvailable(result);
                }
            }
        });
    }
}
