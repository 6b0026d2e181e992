// Stand-in for Play services' ImageManager (…common.images), which is not served: downloads the
// image off the main thread and hands it (or null) to the listener on the main thread. Like the SDK,
// it holds the listener weakly.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageManager {
    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, final Uri uri) {
        final WeakReference<OnImageLoadedListener> weakListener = new WeakReference<>(listener);
        new Thread(() -> {
            Drawable drawable = null;
            try (InputStream in = new URL(uri.toString()).openStream()) {
                drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } catch (Exception ignored) {
            }
            final Drawable image = drawable;
            new Handler(Looper.getMainLooper()).post(() -> {
                OnImageLoadedListener target = weakListener.get();
                if (target != null) {
                    target.onImageLoaded(uri, image, true);
                }
            });
        }).start();
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
