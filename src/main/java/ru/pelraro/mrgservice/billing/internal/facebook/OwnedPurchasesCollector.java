/*
 * Loads the player's purchases through the cloud-gaming in-app purchase library and returns them
 * to a Collector callback as Purchase objects. collect(callback) stores the callback and sends an
 * asynchronous getPurchases request. The response goes to onFailure, which turns the request error
 * into a billing error, or to onSuccess, which parses the JSON array. Each parsed purchase takes
 * its type from the product map given at construction, so that map should already hold the loaded
 * catalog products, keyed by SKU.
 */
package ru.pelraro.mrgservice.billing.internal.facebook;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import ru.pelraro.mrgservice.MRGSBillingError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.internal.Collector;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OwnedPurchasesCollector implements Collector<List<Purchase>> {

    private static final String TAG = "MRGSFacebookCloudBilling.OwnedPurchasesCollector";

    @NonNull private final Context context;
    @NonNull private final Map<String, Product> availableProducts;

    /**
     * Assigned only in collect(callback). It must be set before the request completes, because
     * both result paths call it.
     */
    @NonNull private Collector.ResultCallback<List<Purchase>> resultCallback;

    public OwnedPurchasesCollector(@NonNull Context context,
                                   @NonNull Map<String, Product> availableProducts) {
        this.context = context;
        this.availableProducts = availableProducts;
    }

    private void onFailure(FacebookRequestError error) {
        MRGSLog.error(TAG + " error loading transactions. Response message: " + error);
        resultCallback.onFailed(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()));
    }

    private void onSuccess(@Nullable JSONArray array) {
        if (array != null) {
            resultCallback.onSuccess(parseResponse(array));
        } else {
            // A response without an array is still reported as a success, with an empty list
            // rather than a failure.
            final List<Purchase> result = new ArrayList<>();
            resultCallback.onSuccess(result);
        }
    }

    @NonNull
    private List<Purchase> parseResponse(@NonNull JSONArray array) {
        final List<Purchase> items = new ArrayList<>();
        // Entries are parsed one at a time, so a bad entry is logged and skipped while the rest
        // are kept. A bad entry can be a non-object, an empty productID or an unknown SKU.
        for (int i = 0; i < array.length(); ++i) {
            try {
                final Purchase item = Purchase.from(array.getJSONObject(i));
                // If the SKU has no entry in availableProducts, get returns null and getType()
                // throws. The catch below then drops that purchase.
                item.setType(availableProducts.get(item.getSku()).getType());
                items.add(item);
            } catch (Throwable error) {
                MRGSLog.error(TAG + " error parse skuDetails: " + error);
            }
        }
        return items;
    }

    @Override
    public void collect(@NonNull ResultCallback<List<Purchase>> resultCallback) {
        this.resultCallback = resultCallback;
        collect();
    }

    private void collect() {
        InAppPurchaseLibrary.getPurchases(context, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    onFailure(response.getError());
                } else {
                    onSuccess(response.getJSONArray());
                }
            }
        });
    }
}
