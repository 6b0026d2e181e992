/*
 * Pairs a transaction id with a user id as a value object that converts to and from JSON under the
 * keys "transaction" and "userId". Equality and hashing use both fields, so two instances built
 * from the same JSON compare equal and can serve as set members or map keys.
 */
package ru.pelraro.mrgservice.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

/**
 * Transaction details
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Transaction {

	private static final String TAG = "Transaction";
	private static final String J_TRANSACTION_ID = "transaction";
	private static final String J_USER_ID = "userId";

	private final String transactionId;
	private final String userId;

	public Transaction(@NonNull final String transactionId, @NonNull final String userId) {
		this.transactionId = transactionId;
		this.userId = userId;
	}

	public static @NonNull
	Transaction fromJson(@NonNull final JSONObject json) {
		return new Transaction(json);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final Transaction that = (Transaction) o;

		if (!transactionId.equals(that.transactionId)) return false;
		return userId.equals(that.userId);
	}

	/**
	 * @return the transaction id
	 */
	@NonNull
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * @return the user id
	 */
	@NonNull
	public String getUserId() {
		return userId;
	}

	@Override
	public int hashCode() {
		int result = transactionId.hashCode();
		result = 31 * result + userId.hashCode();
		return result;
	}

	/**
	 * @return the JSON object which describes the transaction
	 */
	@NonNull
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put(J_TRANSACTION_ID, transactionId);
			json.put(J_USER_ID, userId);
		} catch (final JSONException e) {
			// A failed put is only logged rather than thrown, so the returned object may lack one
			// or both keys.
			MRGSLog.error(TAG + " " + e);
		}
		return json;
	}

	protected Transaction(@NonNull final JSONObject json) {
		// Missing keys become empty strings, keeping the fields non-null for equals and hashCode;
		// for example, {} yields a transaction whose two ids are both "".
		this.transactionId = json.optString(J_TRANSACTION_ID, "");
		this.userId = json.optString(J_USER_ID, "");
	}
}
