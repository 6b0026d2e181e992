/*
 * Counts showcase failures: each method passes MRGSMetrics.addMetric its own fixed negative code,
 * the values 1 and 0, and the campaign id as an int.
 */
package ru.pelraro.mrgservice.showcase.internal.metrics;

import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSMetrics;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdsMetrics {

    /**
     * There is one code per failure kind; the methods below differ only in which code they send.
     */
    private static final int APP_WAS_CLOSED = -8;
    private static final int CONTENT_LOADING_ERROR = -10;
    private static final int HASH_CHECKING_ERROR = -11;
    private static final int LOCAL_HASH_CHECKING_ERROR = -12;
    private static final int LINK_CHECKING_ERROR = -14;


    public static void appWasClosed(String adId) {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric id; an id of "42"
        // is sent as 42. All five methods share this.
        MRGSMetrics.addMetric(APP_WAS_CLOSED, 1, 0, Integer.parseInt(adId));
    }

    public static void contentLoadingError(String adId) {
        MRGSMetrics.addMetric(CONTENT_LOADING_ERROR, 1, 0, Integer.parseInt(adId));
    }

    public static void hashCheckingError(String adId) {
        MRGSMetrics.addMetric(HASH_CHECKING_ERROR, 1, 0, Integer.parseInt(adId));
    }

    public static void linkCheckingError(String adId) {
        MRGSMetrics.addMetric(LINK_CHECKING_ERROR, 1, 0, Integer.parseInt(adId));
    }

    public static void localHashCheckingError(String adId) {
        MRGSMetrics.addMetric(LOCAL_HASH_CHECKING_ERROR, 1, 0, Integer.parseInt(adId));
    }
}
