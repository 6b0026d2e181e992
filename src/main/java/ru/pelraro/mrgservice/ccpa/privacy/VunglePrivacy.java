/*
 * Passes the CCPA choice to Vungle as OPTED_IN or OPTED_OUT through its static status update,
 * logging success or the caught failure.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.vungle.warren.Vungle;

class VunglePrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    VunglePrivacy(@androidx.annotation.NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // Any Throwable, such as a Vungle class missing at run time, goes to logFailedCall with
        // the same boolean as the success path, so callers never see an exception.
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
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
