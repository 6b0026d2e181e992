/*
 * Routes a purchase-check upload's outcome. The billing engine always gets an answer first.
 * Analytics tracking then runs only when the response parses, has an action, carries no error text
 * and is judged not yet sent. Tracking reads the store-specific parameters kept under
 * SENDING_PARAMS in the upload data and tries Google, Samsung and Huawei in that order.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * Handles the server's purchase-check response. It hands the answer to the billing engine, and
 * forwards the original purchase parameters to analytics only when the response says it has not
 * been sent yet.
 */
class BillingCheckHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Optional response flag; when present it overrides the status rule in isAlreadySent.
     */
    private static final String J_FIRST_CLIENT_VALIDATION = "isFirstClientValidation";

    /**
     * All three Google fields must be non-empty; the first empty one is logged and ends the check.
     */
    private boolean checkGooglePurchaseParams(String skuDetails, String purchaseData, String dataSignature) {
        if (MRGSStringUtils.isEmpty(skuDetails)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: skuDetails is empty");
            return false;
        }
        if (MRGSStringUtils.isEmpty(purchaseData)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: purchaseData is empty");
            return false;
        }
        if (MRGSStringUtils.isEmpty(dataSignature)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: dataSignature is empty");
            return false;
        }
        return true;
    }

    /**
     * Decides from the server response whether the purchase was already reported. A missing status
     * reads as -1 and counts as sent. If the flag key exists, only true means unsent; otherwise
     * only status 0 means unsent. Example: {status: 1, isFirstClientValidation: true} is unsent,
     * {status: 0} is unsent, {status: 2} is sent.
     */
    private boolean isAlreadySent(@NonNull MRGSMap uploadData) {
        int status = (Integer) uploadData.get("status", -1);
        MRGSLog.vp("MRGSAnalytics status: " + status);
        if (status < 0) return true;

        if (uploadData.containsKey(J_FIRST_CLIENT_VALIDATION)) {
            boolean isClientValidation = (Boolean) uploadData.get(J_FIRST_CLIENT_VALIDATION, false);
            MRGSLog.vp("MRGSAnalytics isFirstClientValidation: " + isClientValidation);
            return !isClientValidation;
        }

        return status != 0;
    }

    /**
     * Returns true only after handing all three Google strings to analytics, so the caller can
     * stop trying other stores.
     */
    private boolean trackGooglePurchase(@NonNull MRGSMap uploadData) {
        String skuDetails = (String) uploadData.get("GOOGLE_ITEM");
        String purchaseData = (String) uploadData.get("GOOGLE_DATA");
        String dataSignature = (String) uploadData.get("GOOGLE_SIGNATURE");

        if (checkGooglePurchaseParams(skuDetails, purchaseData, dataSignature)) {
            MRGSAnalytics.getInstance().trackPurchase(skuDetails, purchaseData, dataSignature);
            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no Huawei map, letting the caller fall through to its error log.
     */
    private boolean trackHuaweiPurchase(@NonNull MRGSMap uploadData) {
        MRGSMap purchaseParams = (MRGSMap) uploadData.get("HUAWEI_ITEM");
        if (purchaseParams == null) return false;
        MRGSAnalytics.getInstance().trackHuaweiPurchase(purchaseParams);
        return true;
    }

    private boolean trackSamsungPurchase(@NonNull MRGSMap uploadData) {
        MRGSMap purchaseParams = (MRGSMap) uploadData.get("SAMSUNG_ITEM");
        if (purchaseParams == null) return false;
        MRGSAnalytics.getInstance().trackSamsungPurchase(purchaseParams);
        return true;
    }

    /**
     * Hands the engine the server's answer for the receipt's SKU: accepted, or refused with the
     * error's text.
     */
    private static void answerBilling(String answer, @Nullable String error, @NonNull MRGSMap uploadData) {
        MRGSBilling billing = MRGSBilling.getInstance();
        if (billing == null) return;
        // The SKU comes from the original request's POST body, not from the server response.
        String sku = (String) uploadData.getFromPath("POST", "sku");
        if (error == null) {
            billing.requestSuccess(answer, sku, uploadData);
        } else {
            // Every failure reaches the engine with code 1 and the given text.
            billing.requestFail(1, error, sku, uploadData);
        }
    }

    /**
     * Failed checks are not tracked; the engine hears of them.
     */
    @Override
    public void uploadFailed(MRGSMap loadData, String error, MRGSMap uploadData) {
        if (uploadData != null) answerBilling(null, error, uploadData);
    }

    @Override
    public void uploadFinished(String loadData, MRGSMap uploadData) {
        if (uploadData == null) return;

        // If the body is not JSON, responseData is null, errorText stays null and the engine
        // receives a success with the raw body.
        MRGSMap responseData = MRGSJson.mapWithString(loadData);
        Object errorText = responseData != null ? responseData.valueForKey("errorText") : null;
        answerBilling(loadData, errorText != null ? errorText.toString() : null, uploadData);
        // Tracking requires an action key and no error text; the engine has already been answered
        // either way.
        if (responseData == null || responseData.valueForKey("action") == null) return;
        if (responseData.valueForKey("errorText") != null) return;

        if (isAlreadySent(responseData)) {
            MRGSLog.vp("MRGSAnalytics trackPurchase was sent before: " + responseData);
            return;
        }
        MRGSLog.vp("MRGSAnalytics trackPurchase: " + responseData);

        MRGSMap sendingParams = (MRGSMap) uploadData.get("SENDING_PARAMS");
        if (sendingParams == null) return;

        // Stops at the first store whose parameters are present.
        if (trackGooglePurchase(sendingParams)) return;
        if (trackSamsungPurchase(sendingParams)) return;
        if (trackHuaweiPurchase(sendingParams)) return;

        MRGSLog.error("MRGSAnalytics unknown params: " + sendingParams);
    }
}
