/*
 * Fetches the current user's avatar bitmap and saves it as a PNG file, then reports the file's
 * absolute path or an error through BitmapStorageCallback. The public method asks
 * MRGSAuthentication for the current user. The private overload then requests that user's avatar
 * at the given width and height. The bitmap is encoded and written on a background thread. Errors
 * from either lookup go straight to the callback.
 */
package ru.pelraro.mrgservice.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;

public class BitmapStorage {

    public void saveAvatarToFile(@NonNull final MRGSAuthentication authentication,
        @NonNull final BitmapStorageCallback callback,
        final int width,
        final int height) {
        authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
                saveAvatarToFile(authentication, user, callback, width, height);
            }

            @Override
            public void onError(MRGSError error) {
                callback.onError(error);
            }
        });
    }

    private void saveAvatarToFile(final MRGSAuthentication authentication, final MRGSUser user,
        final BitmapStorageCallback callback,
        final int width,
        final int height) {
        authentication.getUserAvatar(user, new MRGSAvatarCallback() {

            @Override
            public void onError(MRGSError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Bitmap avatar) {
                saveBitmapToFileAsync(avatar, callback);
            }
        }, width, height);
    }

    /**
     * Runs through MRGSThreadUtil.invokeInBackground, so both the success and the write-error
     * callbacks come from that background task, not from the caller's thread.
     */
    private void saveBitmapToFileAsync(final Bitmap avatar, final BitmapStorageCallback callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                final File filesDir = new File(MRGSFileManager.getAuthPath());
                // The file name is fixed, so each save replaces the previous avatar in the auth
                // directory.
                final File file = new File(filesDir, "avatar.png");
                ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
                FileOutputStream fileOutput = null;
                try {
                    // The whole PNG is built in memory, and the file is opened only after
                    // encoding.
                    avatar.compress(Bitmap.CompressFormat.PNG, /*ignored*/0, outputBytes);
                    final byte[] avatarPNGBytes = outputBytes.toByteArray();
                    fileOutput = new FileOutputStream(file);
                    fileOutput.write(avatarPNGBytes);
                    fileOutput.flush();
                    fileOutput.close();
                    callback.onSuccess(file.getAbsolutePath());
                } catch (IOException error) {
                    MRGSStreamUtils.closeSilently(fileOutput);
                    // Any IOException, including one from opening the file in a missing directory,
                    // closes the stream and is reported as an MRGSError built from the exception
                    // message.
                    callback.onError(new MRGSError(55, error.getMessage()));
                }
            }
        });
    }

    public interface BitmapStorageCallback {
        void onSuccess(@NonNull String path);
        void onError(@NonNull MRGSError error);
    }

}
