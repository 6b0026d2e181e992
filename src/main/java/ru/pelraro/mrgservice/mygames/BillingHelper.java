/*
 * Static helpers that turn raw billing data into OperationResult and Purchase values. Results from
 * broadcast intents are read from the response_code and response_message extras, and purchases
 * from the inapp_purchase_data extra. A JSON purchase result is either mapped to a code by its
 * status field or rewritten with a numeric purchaseState plus the product id and payload from the
 * product bundle. Missing or malformed input is logged and becomes null or a code-6 result instead
 * of an exception.
 */
package ru.pelraro.mrgservice.mygames;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingHelper {

    private BillingHelper() {
    }

    static final String EXTRA_INAPP_PURCHASE_DATA = "inapp_purchase_data";
    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_RESPONSE_MESSAGE = "response_message";
    private static final String STATUS_SUCCESS = "successfulPurchase";
    private static final String STATUS_FAILED = "failedPurchase";
    private static final String J_STATUS = "status";
    private static final String J_DETAIL = "detail";

    @Nullable
    public static List<Purchase> retrievePurchases(Bundle extras) {
        // A null bundle and an unreadable purchase both give null, never an empty list; otherwise
        // the list holds exactly one purchase.
        if (extras == null) return null;

        Purchase purchase = toPurchase(extras.getString(EXTRA_INAPP_PURCHASE_DATA));
        if (purchase == null) {
            MRGSLog.d("BillingHelper#retrievePurchases: couldn't retrieve purchase");
            return null;
        }
        return Collections.singletonList(purchase);
    }

    @Nullable
    public static String createPurchaseResultJson(Bundle productData, String purchaseResult) {
        // Both inputs are required, and an empty bundle or string yields null rather than partial
        // JSON.
        if (productData == null || productData.isEmpty()) {
            MRGSLog.d("BillingHelper#createPurchaseResultJson: productData is empty");
            return null;
        }
        if (purchaseResult == null || purchaseResult.length() == 0) {
            MRGSLog.d("BillingHelper#createPurchaseResultJson: purchaseResult is empty");
            return null;
        }

        try {
            JSONObject jsonPurchaseResult = new JSONObject(purchaseResult);
            // Replace the status with a numeric purchase state
            jsonPurchaseResult.put("purchaseState", STATUS_SUCCESS.equals(jsonPurchaseResult.optString(J_STATUS)) ? 1 : 0);
            // Mixin custom params from sdk
            jsonPurchaseResult.put("productId", productData.getString("product_id"));
            // If the bundle lacks a key, getString returns null, and org.json's put with a null
            // value removes that key instead of storing null.
            jsonPurchaseResult.put("developerPayload", productData.getString("developer_payload"));
            // For example, {"status":"successfulPurchase","orderId":"o1"} keeps orderId o1 and
            // gains purchaseState 1, productId and developerPayload, while status is dropped; any
            // other status gives purchaseState 0.
            jsonPurchaseResult.remove(J_STATUS);
            return jsonPurchaseResult.toString();
        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#createPurchaseResultJson: Received an invalid purchase data: " + purchaseResult);
            return null;
        }
    }

    @NonNull
    public static OperationResult purchaseOperationResult(String purchaseResult) {
        // Maps a status of successfulPurchase to 0 and failedPurchase to 5, while empty input,
        // malformed JSON and any other or missing status give 6.
        if (purchaseResult == null || purchaseResult.length() == 0) {
            return OperationResult.newBuilder()
                    .setResponseCode(6)
                    .setResponseMessage("Purchase result is empty.")
                    .build();
        }

        try {
            JSONObject jsonPurchaseResult = new JSONObject(purchaseResult);
            if (STATUS_SUCCESS.equals(jsonPurchaseResult.optString(J_STATUS))) {
                return OperationResult.newBuilder()
                        .setResponseCode(0)
                        .setResponseMessage("OK")
                        .build();
            } else if (STATUS_FAILED.equals(jsonPurchaseResult.optString(J_STATUS))) {
                // The detail text becomes the message, and an empty detail falls back to a generic
                // text so that a failed result never has an empty message.
                String responseMessage = jsonPurchaseResult.optString(J_DETAIL);
                if (responseMessage == null || responseMessage.length() == 0) {
                    responseMessage = "An internal error occurred.";
                }
                return OperationResult.newBuilder()
                        .setResponseCode(5)
                        .setResponseMessage(responseMessage)
                        .build();
            }
        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#purchaseResult: Received an invalid purchase data: " + purchaseResult);
            return OperationResult.newBuilder()
                    .setResponseCode(6)
                    .setResponseMessage("Received an invalid purchase data.")
                    .build();
        }

        // This is reached when the JSON parses but its status is neither known value, for example
        // {"status":"pending"}.
        return OperationResult.newBuilder()
                .setResponseCode(6)
                .setResponseMessage("An internal error occurred.")
                .build();
    }

    public static OperationResult retrieveResult(Intent intent) {
        if (intent == null) {
            return OperationResult.newBuilder()
                    .setResponseCode(6)
                    .setResponseMessage("An internal error occurred.")
                    .build();
        }

        // When the intent is non-null but has no extras, the code becomes 6 and the message an
        // empty string.
        return OperationResult.newBuilder()
                .setResponseCode(retrieveResultCode(intent.getExtras()))
                .setResponseMessage(retrieveResultMessage(intent.getExtras()))
                .build();
    }

    private static int retrieveResultCode(Bundle bundle) {
        if (bundle == null) {
            MRGSLog.d("BillingHelper#retrieveResultCode: bundle is null.");
            return 6;
        }

        // Reading with the untyped get lets a wrongly typed value be logged instead of being read
        // silently as a default.
        Object code = bundle.get(EXTRA_RESPONSE_CODE);
        if (code == null) {
            // An absent code counts as success, so a broadcast that carries only purchase data
            // reports 0.
            return 0;
        }
        else if (code instanceof Integer) {
            return (Integer) code;
        }
        else {
            MRGSLog.d("BillingHelper#retrieveResultCode: " + "Unexpected type for bundle response code: " + code.getClass().getName());
            return 6;
        }
    }

    @NonNull
    public static String retrieveResultMessage(Bundle bundle) {
        if (bundle == null) {
            MRGSLog.d("BillingHelper#retrieveResultMessage: bundle is null.");
            return "";
        }

        // A missing or non-string message gives an empty string, which keeps the @NonNull return.
        Object message = bundle.get(EXTRA_RESPONSE_MESSAGE);
        if (message == null) {
            return "";
        }
        if (message instanceof String) {
            return (String) message;
        } else {
            MRGSLog.d("BillingHelper#retrieveResultMessage: " + "Unexpected type for message: " + message.getClass().getName());
            return "";
        }
    }

    @Nullable
    private static Purchase toPurchase(String purchaseData) {
        if (purchaseData == null || purchaseData.length() == 0) {
            MRGSLog.d("BillingHelper#toPurchase: Received a bad purchase data.");
            return null;
        }
        try {
            // Purchase parses the JSON itself, and a JSONException is logged and turned into null.
            return new Purchase(purchaseData);
        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#toPurchase: Received an invalid purchase data: " + purchaseData);
            return null;
        }
    }

}
