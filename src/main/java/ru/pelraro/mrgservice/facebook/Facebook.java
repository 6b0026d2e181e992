package ru.pelraro.mrgservice.facebook;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.facebook.mobile.data.AppSettings;
import ru.pelraro.mrgservice.social.MRGSSocial;

/**
 * A Facebook network: sign-in and the social calls, with the settings it was started with.
 */
public interface Facebook extends MRGSAuthentication, MRGSSocial {
    @NonNull
    AppSettings getAppSettings();
}
