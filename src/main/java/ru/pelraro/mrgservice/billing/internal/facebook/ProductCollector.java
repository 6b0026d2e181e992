/*
 * Fetches the store catalog through the cloud-gaming purchase library and returns it as Product
 * objects tagged with the types the caller requested. The constructor records each requested SKU
 * with its type. collect(callback) saves the callback and sends an asynchronous getCatalog
 * request, and its completion goes to onFailure or onSuccess. On success the array is parsed into
 * validItems, each product gets its requested type, and that list is passed to the callback.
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
import java.util.TreeMap;

import org.json.JSONArray;

import ru.pelraro.mrgservice.MRGSBillingEntities;
import ru.pelraro.mrgservice.MRGSBillingError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.billing.internal.Collector;
import ru.pelraro.mrgservice.utils.MRGSPair;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ProductCollector implements Collector<List<Product>> {

        private static final String TAG = "MRGSFacebookCloudBilling.ProductCollector";

        @NonNull
        private final Context context;
        /**
         * Maps each requested SKU to its product type and is filled once in the constructor. If a
         * SKU is repeated, the last type given wins.
         */
        private final Map<String, String> skusWithTypes = new TreeMap<>();
        private final List<Product> validItems;

        @NonNull private ResultCallback<List<Product>> resultCallback;

        public ProductCollector(@NonNull Context context,
                @NonNull MRGSBillingEntities.MRGSBankProductsRequest products) {
            this.context = context;
            // The request count is only an initial capacity; the catalog may return more or fewer
            // entries than were requested.
            validItems = new ArrayList<>(products.getItems().size());
            for (MRGSPair<String, String> o : products.getItems()) {
                skusWithTypes.put(o.first, o.second);
            }
        }

        private void fillResult(@NonNull JSONArray jsonArray) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    final Product item = Product.from(jsonArray.getJSONObject(i));
                    // A catalog entry whose SKU was not requested gets a null type here but is
                    // still kept. Nothing is filtered out by SKU.
                    item.type = skusWithTypes.get(item.getSku());
                    validItems.add(item);
                } catch (Throwable error) {
                    MRGSLog.error(TAG + " error parse skuDetails: " + error);
                }
            }
        }

        private void onFailure(FacebookRequestError error) {
            MRGSLog.error(TAG + " error loading skuDetails. Response message: " + error);
            resultCallback.onFailed(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()));
        }

        private void onSuccess(@Nullable JSONArray array) {

            // A missing array still reports success, passing whatever validItems already holds.
            if (array != null) {
                fillResult(array);
            }

            resultCallback.onSuccess(validItems);
        }

        @Override
        public void collect(@NonNull ResultCallback<List<Product>> resultCallback) {
            this.resultCallback = resultCallback;
            collect();
        }

        /**
         * resultCallback must already be set, so this should be reached through collect(callback).
         */
        void collect() {
            InAppPurchaseLibrary.getCatalog(context, null, new DaemonRequest.Callback() {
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
