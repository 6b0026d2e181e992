// Stand-in for the Facebook SDK's InAppPurchaseLibrary (…gamingservices.cloudgaming), which is not
// served: the cloud host's store. Whether it is ready (an empty object) and its catalogue
// ({"data":[products]}) are HTTP calls to cloud/ready and cloud/catalog (see GraphRequest). It
// answers unpaid: a purchase fails with an error and the player owns nothing.
// Test-only: the private field "paid" is set by tests alone (by reflection) to a store purchase
// (productID, paymentID, purchaseToken, signedRequest...); the next purchase of that product then
// reports it, and the player owns it until it is consumed. Callbacks run on the main thread.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class InAppPurchaseLibrary {
    private static JSONObject paid;
    private static final List<JSONObject> owned = new ArrayList<>();

    private InAppPurchaseLibrary() {
    }

    public static void onReady(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        new GraphRequest(null, "cloud/ready", null, HttpMethod.GET, callback::onCompleted).executeAsync();
    }

    public static void getCatalog(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        new GraphRequest(null, "cloud/catalog", null, HttpMethod.GET, response -> callback.onCompleted(response.getError() != null
                ? response : new GraphResponse(null, response.getJSONObject().optJSONArray("data"), null))).executeAsync();
    }

    public static synchronized void purchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        JSONObject purchase = paid;
        if (purchase == null || !purchase.optString("productID").equals(parameters.optString("productID"))) {
            answer(callback, error("The purchase is not paid"));
            return;
        }
        paid = null;
        owned.add(purchase);
        answer(callback, new GraphResponse(purchase, null, null));
    }

    public static synchronized void getPurchases(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(null, new JSONArray(owned), null));
    }

    public static synchronized void consumePurchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        for (JSONObject purchase : owned) {
            if (!purchase.optBoolean("isConsumed") && purchase.optString("purchaseToken").equals(parameters.optString("purchaseToken"))) {
                try {
                    purchase.put("isConsumed", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                answer(callback, new GraphResponse(new JSONObject(), null, null));
                return;
            }
        }
        answer(callback, error("No unconsumed purchase with this token"));
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, null, new FacebookRequestError(1, message));
    }

    private static void answer(DaemonRequest.Callback callback, GraphResponse response) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
