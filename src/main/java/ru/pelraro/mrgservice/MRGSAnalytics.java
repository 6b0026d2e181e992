package ru.pelraro.mrgservice;

/**
 * Purchase analytics: the purchases that the server has checked. No analytics SDK is built in,
 * so each purchase goes to the log.
 */
public final class MRGSAnalytics {
    private static final MRGSAnalytics INSTANCE = new MRGSAnalytics();

    private MRGSAnalytics() {
    }

    public static MRGSAnalytics getInstance() {
        return INSTANCE;
    }

    public void trackPurchase(String skuDetails, String purchaseData, String dataSignature) {
        MRGSLog.d("MRGSAnalytics tracks purchase: " + skuDetails + " data: " + purchaseData + " signature: " + dataSignature);
    }

    public void trackHuaweiPurchase(MRGSMap purchase) {
        MRGSLog.d("MRGSAnalytics tracks Huawei purchase: " + purchase.asJsonString());
    }

    public void trackSamsungPurchase(MRGSMap purchase) {
        MRGSLog.d("MRGSAnalytics tracks Samsung purchase: " + purchase.asJsonString());
    }
}
