/*
 * Value types that carry billing data between the game and the billing engines. A products request
 * lists SKU and type pairs, a products response holds either loaded items with the unknown SKUs or
 * an error, a purchase request names a SKU with an optional payload, and a purchase result wraps
 * the outcome. The constructors decide which fields are null, so readers tell success from failure
 * by whether the error or the transaction is set.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The requests and results of billing.
 */
public final class MRGSBillingEntities {

    /**
     * No instances; the class only groups the nested types.
     */
    private MRGSBillingEntities() {
    }

    /**
     * The products to load: SKU (first) and type (second), in the order added.
     */
    public static class MRGSBankProductsRequest {
        /**
         * add does not check for repeats, so adding the same SKU twice yields two pairs in the
         * list.
         */
        private final List<MRGSPair<String, String>> items = new ArrayList<>();

        public void add(String sku, String type) {
            items.add(new MRGSPair<>(sku, type));
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        /**
         * Returns the live list rather than a copy, so changes made by the caller change the
         * request.
         */
        public List<MRGSPair<String, String>> getItems() {
            return items;
        }
    }

    /**
     * The loaded products and the SKUs the store doesn't know, or the error that kept them from
     * loading.
     */
    public static class MRGSBankProductsResponse {
        public final ArrayList<MRGSPurchaseItem> validItems;
        public final List<String> invalidProductIds;
        @Nullable
        public final MRGSError error;

        /**
         * Error form: both lists start empty, so callers can iterate them without null checks
         * whatever the outcome.
         */
        public MRGSBankProductsResponse(MRGSError error) {
            this.validItems = new ArrayList<>();
            this.invalidProductIds = new ArrayList<>();
            this.error = error;
        }

        /**
         * The items are copied into a new ArrayList, so a list of any MRGSPurchaseItem subtype
         * fits the ArrayList field; the invalid ids are kept as passed, and a null error marks
         * success.
         */
        public MRGSBankProductsResponse(List<? extends MRGSPurchaseItem> validItems, List<String> invalidProductIds) {
            this.validItems = new ArrayList<>(validItems);
            this.invalidProductIds = invalidProductIds;
            this.error = null;
        }
    }

    public static class MRGSBankPurchaseRequest {
        public final String productIdentifier;
        /**
         * A null payload from the constructor becomes an empty Optional, which is what
         * hasDeveloperPayload tests.
         */
        public final Optional<String> developerPayload;
        /**
         * The subscription that the purchase replaces; none for a plain purchase.
         */
        public final Optional<String> oldSubscriptionIdentifier = Optional.empty();

        public MRGSBankPurchaseRequest(String sku, @Nullable String developerPayload) {
            this.productIdentifier = sku;
            this.developerPayload = Optional.ofNullable(developerPayload);
        }

        public String getProductIdentifier() {
            return productIdentifier;
        }

        public Optional<String> getDeveloperPayload() {
            return developerPayload;
        }

        public boolean hasDeveloperPayload() {
            return developerPayload.isPresent();
        }
    }

    /**
     * A purchase's outcome: its transaction on success or while pending, else the error.
     */
    public static class MRGSBankPurchaseResult {
        private final String productIdentifier;
        @Nullable
        private final MRGSPurchaseItem purchaseItem;
        @Nullable
        private final MRGSBankTransaction transaction;
        @Nullable
        private final MRGSError error;
        /**
         * Unlike the request's payload this is a plain String and may be null.
         */
        private final String developerPayload;

        /**
         * Failure form: the transaction is fixed to null and the error is whatever the caller
         * passes.
         */
        public MRGSBankPurchaseResult(String sku, @Nullable MRGSPurchaseItem item, MRGSError error, String developerPayload) {
            this(sku, item, null, error, developerPayload);
        }

        /**
         * Success or pending form: the error is fixed to null, so getError() returning null means
         * no failure.
         */
        public MRGSBankPurchaseResult(String sku, MRGSPurchaseItem item, MRGSBankTransaction transaction, String developerPayload) {
            this(sku, item, transaction, null, developerPayload);
        }

        /**
         * Both public constructors end here, each setting one of transaction or error to null.
         */
        private MRGSBankPurchaseResult(String sku, @Nullable MRGSPurchaseItem item, @Nullable MRGSBankTransaction transaction,
                                       @Nullable MRGSError error, String developerPayload) {
            this.productIdentifier = sku;
            this.purchaseItem = item;
            this.transaction = transaction;
            this.error = error;
            this.developerPayload = developerPayload;
        }

        public String getProductIdentifier() {
            return productIdentifier;
        }

        @Nullable
        public MRGSPurchaseItem getPurchaseItem() {
            return purchaseItem;
        }

        @Nullable
        public MRGSBankTransaction getTransaction() {
            return transaction;
        }

        @Nullable
        public MRGSError getError() {
            return error;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }
    }

    /**
     * The store's transaction of a purchase: its id and the store's purchase data.
     */
    public static class MRGSBankTransaction {
        /**
         * Each field stays null until its setter is called; the engine fills them one by one.
         */
        private String transactionIdentifier;
        private String rawPurchaseResult;
        private String signature;

        public void setTransactionIdentifier(String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
        }

        public String getTransactionIdentifier() {
            return transactionIdentifier;
        }

        public void setRawPurchaseResult(String rawPurchaseResult) {
            this.rawPurchaseResult = rawPurchaseResult;
        }

        public String getRawPurchaseResult() {
            return rawPurchaseResult;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getSignature() {
            return signature;
        }
    }
}
