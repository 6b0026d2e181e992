/*
 * Downloads an image from a URL through MRGSThreadUtil.invokeInBackground and decodes it with
 * BitmapFactory, then reports the outcome through the callback. An empty or null URL fails at once
 * on the caller's thread. Every other outcome is reported from the background task.
 */
package ru.pelraro.mrgservice.vk.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NO_CONNECTION;

/**
 * Downloads a picture off the main thread; the callback runs on that thread.
 */
public class RqAvatar {
    private final String url;

    public RqAvatar(String url) {
        this.url = url;
    }

    public void execute(final MRGSAvatarCallback callback) {
        if (MRGSStringUtils.isEmpty(url)) {
            callback.onError(new MRGSError(ERROR_API, "avatar url is empty"));
            return;
        }
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap avatar = null;
                // Any exception while opening or reading, a malformed URL included, is reported as
                // a connection error and ends the task here.
                try (InputStream in = new URL(url).openStream()) {
                    avatar = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    callback.onError(new MRGSError(ERROR_NO_CONNECTION, e.toString()));
                    return;
                }
                // decodeStream returns null when the bytes are not an image, and that case is
                // reported as an API error instead.
                if (avatar != null) {
                    callback.onSuccess(avatar);
                } else {
                    callback.onError(new MRGSError(ERROR_API, "can not decode avatar"));
                }
            }
        });
    }
}
