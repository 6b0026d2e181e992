package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Hands the user's CCPA choice to each ad network whose library the game has: Tapjoy, Unity Ads
 * and Vungle.
 */
public final class MRGSCCPA {
    private MRGSCCPA() {
    }

    public static void setShareDataAllowed(@NonNull Activity activity, boolean allowed) {
        for (BasePrivacy privacy : new BasePrivacy[]{new TapJoyPrivacy(activity), new UnityAdsPrivacy(activity), new VunglePrivacy(activity)}) {
            if (!privacy.isAvailable()) {
                continue;
            }
            if (allowed) {
                privacy.allowShareData();
            } else {
                privacy.preventShareData();
            }
        }
    }
}
