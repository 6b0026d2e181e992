package ru.pelraro.mrgservice.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.facebook.cloud.FacebookCloud;
import ru.pelraro.mrgservice.facebook.mobile.data.AppSettings;

/**
 * The Facebook network of the game; it runs in Facebook's cloud (billing "facebook-cloud").
 */
public final class MRGSFacebook {
    private static volatile Facebook instance;

    private MRGSFacebook() {
    }

    public static String getSdkName() {
        return "Facebook";
    }

    /**
     * Creates the network once; only the cloud network exists, so other settings create none.
     */
    @Nullable
    public static Facebook createInstance(@NonNull AppSettings appSettings) {
        synchronized (MRGSFacebook.class) {
            if (instance == null && appSettings.isCloud()) {
                instance = new FacebookCloud(appSettings);
            } else if (instance == null) {
                MRGSLog.error("MRGSFacebook works only in the cloud (billing facebook-cloud)");
            }
        }
        return instance;
    }

    @Nullable
    public static Facebook getInstance() {
        if (instance == null) {
            MRGSLog.error("MRGSFacebook not initialized!!!");
        }
        return instance;
    }
}
