package ru.pelraro.mrgservice;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.gdpr.VersionHandler;

/**
 * The user's acceptance of the agreement. It records the accepted version where AgreementCenter
 * reads it.
 */
public final class MRGSGDPR {

    private static final String PREFS_NAME = "mrgsgdpr";
    private static final String KEY_VERSION = "version";

    private MRGSGDPR() {}

    public static final class MRGSGDPRFactory {
        private static final MRGSGDPR INSTANCE = new MRGSGDPR();

        private MRGSGDPRFactory() {}

        @NonNull
        public static MRGSGDPR getMRGSGDPR() {
            return INSTANCE;
        }
    }

    /**
     * Records that the user accepted the current agreement version.
     *
     * @param withAdvertising whether the user accepted personalised advertising too
     * @param fromCoppa       whether the acceptance came from the COPPA flow (a parent's consent)
     */
    public void setUserHasAcceptedAgreement(@NonNull Context context, boolean withAdvertising, boolean fromCoppa, @NonNull String appId) {
        final int version = new VersionHandler(context).getAgreementVersion();
        MRGService.getSharedPreferences(context, PREFS_NAME).edit().putInt(KEY_VERSION, version).apply();
        MRGSLog.d("MRGSGDPR " + appId + " accepted agreement " + version
                + " advertising: " + withAdvertising + " coppa: " + fromCoppa);
    }
}
