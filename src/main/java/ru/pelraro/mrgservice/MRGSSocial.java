package ru.pelraro.mrgservice;

import android.os.Bundle;

/**
 * Tells the service who signed in: the sign-in networks call it with the network's name, then
 * with the user's info, and the user becomes the game's current user.
 */
public final class MRGSSocial {
    private MRGSSocial() {
    }

    public static void onLogin(String social) {
        MRGSLog.d("MRGSSocial login with " + social);
    }

    /**
     * The bundle holds the user's fields ("social", "userId", "name"...) and the token's.
     */
    public static void setUserInfo(Bundle info) {
        MRGSLog.d("MRGSSocial user " + info.getString("userId") + " of " + info.getString("social"));
        MRGSUsers.instance().setUserId(info.getString("userId"));
    }
}
