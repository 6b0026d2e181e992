package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.billing.internal.google.GoogleTransaction;
import ru.pelraro.mrgservice.billing.internal.google.TransactionStorage;

/**
 * The transactions whose receipts the server has checked, per user, kept for 10 days.
 */
final class MRGSBillingTransactions {
    private final TransactionStorage storage = new TransactionStorage();

    void saveTransaction(String transactionId, String userId) {
        storage.write(new GoogleTransaction(transactionId, userId));
    }

    boolean isTransactionSent(String transactionId, String userId) {
        return storage.isExist(transactionId, userId);
    }
}
