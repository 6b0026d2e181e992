/*
 * Records the CCPA consent choice in Unity Ads by writing a boolean under the privacy.consent
 * metadata key, true to allow sharing and false to prevent it, and logs the result through the
 * base class.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.unity3d.ads.metadata.MetaData;

class UnityAdsPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.unity3d.ads.metadata.MetaData";

    private static final String UNITY_PRIVACY_CONSENT = "privacy.consent";

    UnityAdsPrivacy(@androidx.annotation.NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            MetaData metaData = new MetaData(activity);
            metaData.set(UNITY_PRIVACY_CONSENT, true);
            // The set call only stages the key on this MetaData object and commit hands it to the
            // SDK, so success is logged only after both steps have returned.
            metaData.commit();
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MetaData metaData = new MetaData(activity);
            metaData.set(UNITY_PRIVACY_CONSENT, false);
            metaData.commit();
            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @androidx.annotation.NonNull
    @Override
    String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
