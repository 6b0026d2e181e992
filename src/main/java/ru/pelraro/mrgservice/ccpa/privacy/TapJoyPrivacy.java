/*
 * Reports the CCPA data-sharing choice to the Tapjoy SDK by setting a fixed US Privacy string on
 * its privacy policy object, then logs the outcome through the base class with true for allow and
 * false for prevent.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.tapjoy.Tapjoy;

class TapJoyPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    TapJoyPrivacy(@androidx.annotation.NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // Throwable is caught so that an absent or failing Tapjoy SDK, including a
        // NoClassDefFoundError, is only logged instead of crashing the caller.
        try {
            Tapjoy.getPrivacyPolicy().setUSPrivacy("1YN-");
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Tapjoy.getPrivacyPolicy().setUSPrivacy("1YY-");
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
