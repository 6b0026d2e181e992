/*
 * Keeps a list of Google transactions in memory and in an encoded file, so that isExist can tell
 * whether a transaction ID was already seen for a user in the last ten days. write appends to the
 * list and rewrites the whole file. read decodes the file with a key built from ENCRYPT_KEY and
 * parses it back into GoogleTransaction objects. The list is filled lazily: isExist loads from
 * disk only while the in-memory list is empty. save rewrites the file from the in-memory list
 * alone, so entries on disk survive a write only if they were loaded first.
 */
package ru.pelraro.mrgservice.billing.internal.google;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.internal.Storage;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TransactionStorage implements Storage<List<GoogleTransaction>> {

    private static final String TAG = TransactionStorage.class.getSimpleName();
    /**
     * Ten days in seconds, which is 864000. It is compared against differences between
     * MRGS.timeUnix() values.
     */
    private static final long CACHE_TIME_MAX = TimeUnit.DAYS.toSeconds(10);
    // Placeholder: supply the obfuscated storage key here.
    private static final int[] ENCRYPT_KEY =
            {0, 0, 0, 0};

    @NonNull
    private List<GoogleTransaction> transactions;

    public TransactionStorage() {
        transactions = new ArrayList<>();
    }

    // Each key element is XOR-ed with its index plus 39.
    @NonNull
    private String getEncryptionKey() {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ENCRYPT_KEY.length; ++i) {
            // In Java, + binds tighter than ^, so the index plus 39 is computed first and then
            // XOR-ed with the element.
            builder.append((char) (i + 39 ^ ENCRYPT_KEY[i]));
        }
        return builder.toString();
    }

    @NonNull
    private String getStorageFile() {
        return MRGSFileManager.getPastboardPath() + "transactions.dat";
    }

    private boolean isNotExpired(@NonNull GoogleTransaction transaction) {
        // The comparison is strict. A transaction stamped at 1000 is still valid at 864999 (gap
        // 863999) but expired at 865000, where the gap equals the limit.
        return MRGS.timeUnix() - transaction.getTransactionTime() < CACHE_TIME_MAX;
    }

    public synchronized boolean isExist(String transactionId, String userId) {
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }

        // An empty list triggers a disk read on every call, including when the file itself holds
        // no entries.
        if (transactions.isEmpty()) {
            loadData();
        }
        GoogleTransaction first = null;

        // Only the first match on both ID and user is checked for age. A later, newer duplicate
        // does not make the result true.
        for (GoogleTransaction transaction : transactions) {
            if (transaction.getTransactionId().equals(transactionId)
                && transaction.getUserId().equals(userId)) {
                first = transaction;
                break;
            }
        }

        return first != null && isNotExpired(first);
    }

    public void loadData() {
        transactions = read();
    }

    public synchronized void write(@NonNull GoogleTransaction transaction) {
        MRGSLog.function();
        // A transaction with an empty ID is neither kept nor saved.
        if (MRGSStringUtils.isNotEmpty(transaction.getTransactionId())) {
            transactions.add(transaction);
            save(transactions);
        }
    }

    @Override
    @NonNull
    public List<GoogleTransaction> read() {
        MRGSLog.function();
        byte[] data = MRGSFileManager.readFile(getStorageFile());
        // A null read yields an empty list, and so does a failed decode below.
        if (data == null) {
            return new ArrayList<>();
        }
        data = MRGS.decode(data, getEncryptionKey().getBytes());
        if (data == null) {
            MRGSLog.error(TAG + " cannot decode transactions");
            return new ArrayList<>();
        }

        final List<GoogleTransaction> loadedTransactions = new ArrayList<>();
        final String jsonString = new String(data, Charset.forName("utf-8"));
        try {
            final JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); ++i) {
                loadedTransactions.add(GoogleTransaction.fromJson(array.getJSONObject(i)));
            }
            return loadedTransactions;
        } catch (JSONException exception) {
            MRGSLog.error(TAG + " cannot create JSONArray, cause: " + exception);
            return new ArrayList<>();
        }
    }

    @Override
    public void save(@NonNull List<GoogleTransaction> transactions) {
        MRGSLog.function();

        // An empty list writes nothing, so the existing file is left unchanged instead of being
        // cleared.
        if (transactions.isEmpty()) {
            return;
        }

        final JSONArray array = new JSONArray();
        for (GoogleTransaction transaction: transactions) {
            array.put(transaction.toJson());
        }

        MRGSFileManager.writeFile(MRGS.encode(array.toString().getBytes(Charset.forName("utf-8")),
                getEncryptionKey().getBytes()), getStorageFile());
    }
}
