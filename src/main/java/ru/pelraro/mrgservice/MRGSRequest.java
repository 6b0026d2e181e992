/*
 * Builds request maps for the transfer queue. Subclasses fill the three part maps in their
 * constructors and setters, and build wraps those same map objects into one request map.
 * BankCheckReceipt is the receipt check: the action goes in the query and the purchase details go
 * in the body, and its setters return this so calls chain.
 */
package ru.pelraro.mrgservice;

/**
 * A request to the service's server in the form the transfer queue takes: the query ("GET", with
 * the "action"), the body ("POST") and how the queue is to treat it ("SENDING_PARAMS").
 */
public class MRGSRequest {
    protected final MRGSMap mGet = new MRGSMap();
    /**
     * Public, so callers can add body fields that the setters do not cover.
     */
    public final MRGSMap mPost = new MRGSMap();
    protected final MRGSMap mSendingParams = new MRGSMap();

    /**
     * Each call makes a new outer map around the same three part maps. E.g. new
     * BankCheckReceipt(true).setProductSku("gold").build() gives GET {action: bank_check_receipt},
     * POST {restore: 1, sku: gold} and an empty SENDING_PARAMS.
     */
    public MRGSMap build() {
        MRGSMap request = new MRGSMap();
        request.put("GET", mGet);
        request.put("POST", mPost);
        request.put("SENDING_PARAMS", mSendingParams);
        return request;
    }

    /**
     * A purchase's receipt, sent for the server to check.
     */
    public static class BankCheckReceipt extends MRGSRequest {
        public static final String ACTION = "bank_check_receipt";

        public BankCheckReceipt(boolean restore) {
            mGet.put("action", ACTION);
            // The flag is sent as 1 or 0, not as a boolean.
            mPost.put("restore", restore ? 1 : 0);
        }

        public BankCheckReceipt setPrice(double price, String currency) {
            // Price and currency are set together, so a price never goes without its currency.
            mPost.put("price", price);
            mPost.put("currency", currency);
            return this;
        }

        public BankCheckReceipt setProductDescription(String description) {
            mPost.put("description", description);
            return this;
        }

        public BankCheckReceipt setProductTitle(String title) {
            mPost.put("title", title);
            return this;
        }

        public BankCheckReceipt setProductSku(String sku) {
            mPost.put("sku", sku);
            return this;
        }

        public BankCheckReceipt setTransactionReceipt(String receipt) {
            mPost.put("receipt", receipt);
            return this;
        }

        public BankCheckReceipt setTransactionId(String transactionId) {
            mPost.put("transactionId", transactionId);
            return this;
        }

        public BankCheckReceipt setDeveloperPayload(String developerPayload) {
            mPost.put("developerPayload", developerPayload);
            return this;
        }

        public BankCheckReceipt setBilling(String billing) {
            mPost.put("billing", billing);
            return this;
        }

        public BankCheckReceipt setUserId(String userId) {
            mPost.put("userId", userId);
            return this;
        }

        public BankCheckReceipt setProductType(String type) {
            mPost.put("type", type);
            return this;
        }
    }
}
