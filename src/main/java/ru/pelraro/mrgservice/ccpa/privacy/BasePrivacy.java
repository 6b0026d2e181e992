package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSReflection;

/**
 * Hands the user's CCPA choice (may the data be shared or sold) to one ad network's library.
 */
abstract class BasePrivacy {
    @NonNull
    final Activity activity;

    BasePrivacy(@NonNull Activity activity) {
        this.activity = activity;
    }

    public abstract void allowShareData();

    public abstract void preventShareData();

    /**
     * A class of the library; the library is present when it is.
     */
    @NonNull
    abstract String getLibraryName();

    boolean isAvailable() {
        return MRGSReflection.isClassExists(getLibraryName());
    }

    void logSuccessCall(boolean allowShareData) {
        MRGSLog.d(getClass().getSimpleName() + " share data " + (allowShareData ? "allowed" : "prevented"));
    }

    void logFailedCall(boolean allowShareData, @NonNull Throwable e) {
        MRGSLog.error(getClass().getSimpleName() + " could not " + (allowShareData ? "allow" : "prevent") + " share data", e);
    }
}
