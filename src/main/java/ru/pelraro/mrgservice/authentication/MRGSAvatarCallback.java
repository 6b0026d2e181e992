package ru.pelraro.mrgservice.authentication;

import android.graphics.Bitmap;

import ru.pelraro.mrgservice.MRGSError;

/**
 * The result of an avatar load: the picture, or the error.
 */
public interface MRGSAvatarCallback {
    void onSuccess(Bitmap avatar);

    void onError(MRGSError error);
}
