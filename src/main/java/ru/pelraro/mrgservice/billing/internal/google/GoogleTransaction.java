/*
 * Extends the shared Transaction record with the time it was recorded, which lets stored
 * transactions be aged out. The public constructor stamps the current MRGS.timeUnix() value.
 * fromJson restores the stored time, and toJson writes it under transactionTime next to the fields
 * written by the base class.
 */
package ru.pelraro.mrgservice.billing.internal.google;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.internal.Transaction;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GoogleTransaction extends Transaction {

    private static final String TAG = GoogleTransaction.class.getSimpleName();

    private static final String J_TRANSACTION_TIME = "transactionTime";
    private long transactionTime;

    public GoogleTransaction(@NonNull String transactionId, @NonNull String userId) {
        super(transactionId, userId);
        transactionTime = MRGS.timeUnix();
    }

    @NonNull
    public static GoogleTransaction fromJson(@NonNull JSONObject object) {
        return new GoogleTransaction(object);
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            // If the put fails, the error is logged and the JSON is returned without the time.
            // Reading that JSON back gives a time of 0 through optLong.
            result.put(J_TRANSACTION_TIME, transactionTime);
        } catch (JSONException e) {
            MRGSLog.error(TAG + " " + e);
        }
        return result;
    }

    @VisibleForTesting
    GoogleTransaction(@NonNull String transactionId,
                             @NonNull String userId, long transactionTime) {
        super(transactionId, userId);
        this.transactionTime = transactionTime;
    }

    private GoogleTransaction(@NonNull JSONObject object) {
        super(object);
        // A missing key reads as 0. TransactionStorage then sees the entry as older than its limit
        // and treats it as expired.
        transactionTime = object.optLong(J_TRANSACTION_TIME);
    }
}
