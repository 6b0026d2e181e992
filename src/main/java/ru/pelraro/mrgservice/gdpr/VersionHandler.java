package ru.pelraro.mrgservice.gdpr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.config.MRGSConfig;
import ru.pelraro.mrgservice.config.MRGSRemoteConfig;

/**
 * The current agreement version: the server config's gdprVersion, or the config's default until
 * the config arrives.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class VersionHandler {

    private static final int DEFAULT_AGREEMENT_VERSION = 1591736400;

    public VersionHandler(@NonNull Context context) {
    }

    public int getAgreementVersion() {
        final MRGSConfig config = MRGSRemoteConfig.getInstance().getConfig();
        return config != null ? config.getGdprVersion() : DEFAULT_AGREEMENT_VERSION;
    }
}
