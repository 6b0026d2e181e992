/*
 * Holds a list of images and downloads each through the shared DownloadManager, which names files
 * after their URLs and skips those already cached.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.my.target.common.models.ImageData;

import java.util.List;

/**
 * Loads a batch of images into the download cache ahead of showing them.
 */
public final class ImageCacheManager {

    @NonNull
    private final List<ImageData> images;

    private ImageCacheManager(@NonNull List<ImageData> images) {
        this.images = images;
    }

    @NonNull
    public static ImageCacheManager forImages(@NonNull List<ImageData> images) {
        return new ImageCacheManager(images);
    }

    @WorkerThread
    public void load(@NonNull Context context) {
        // A failed download is only logged, so the loop carries on with the next image.
        for (ImageData image : images) {
            DownloadManager.getInstance().load(image.getUrl(), null, context);
        }
    }
}
