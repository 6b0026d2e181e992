/*
 * Lazily creates one process-wide holder that compares the agreement version the user last
 * accepted, stored in the "mrgsgdpr" preferences, with the current version from VersionHandler.
 * getInstance uses double-checked locking on a volatile field. The first call takes its context
 * from MRGService.getAppContext.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.gdpr.VersionHandler;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AgreementCenter {

    private static final String PREFS_NAME = "mrgsgdpr";
    private static final String KEY_VERSION = "version";
    /**
     * Returned when no version has been stored, so it lies below the acceptance threshold.
     */
    private static final int DEFAULT_AGREED_VERSION = -1;
    // Smallest version value that counts as an accepted agreement
    private static final int DEFAULT_AGREEMENT_VERSION = 1591736400;

    private static volatile AgreementCenter instance;

    private final Context context;
    private final VersionHandler versionHandler;

    @NonNull
    public static AgreementCenter getInstance() {
        AgreementCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (AgreementCenter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AgreementCenter(MRGService.getAppContext());
                }
            }
        }
        return localInstance;
    }

    private AgreementCenter(@NonNull Context context) {
        this.context = context;
        this.versionHandler = new VersionHandler(context);
    }

    private @NonNull
    SharedPreferences getPrefs() {
        return MRGService.getSharedPreferences(context, PREFS_NAME);
    }

    public int getAgreedVersion() {
        return getPrefs().getInt(KEY_VERSION, DEFAULT_AGREED_VERSION);
    }

    public boolean hasNewAgreementVersion() {
        int agreedVersion = getAgreedVersion();
        int newVersion = versionHandler.getAgreementVersion();
        // With nothing stored the agreed value is -1, so any current version of 0 or more counts
        // as new.
        return newVersion > agreedVersion;
    }

    public boolean isAgreementAcceptedAtLeastOnce() {
        // For example, the default -1 gives false, while a stored value equal to the threshold
        // gives true.
        return getAgreedVersion() >= DEFAULT_AGREEMENT_VERSION;
    }
}
