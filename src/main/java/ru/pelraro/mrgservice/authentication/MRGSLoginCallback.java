package ru.pelraro.mrgservice.authentication;

import ru.pelraro.mrgservice.MRGSError;

/**
 * The result of a sign-in: the credentials of the signed-in user, or the error.
 */
public interface MRGSLoginCallback {
    void onSuccess(MRGSCredentials credentials);

    void onError(MRGSError error);
}
