package com.my.target.common.models;

import androidx.annotation.NonNull;

/**
 * An image of a banner, by URL.
 */
public final class ImageData {

    @NonNull
    private final String url;
    /**
     * Whether the image is shown from the download cache rather than fetched when shown.
     */
    private boolean useCache;

    public ImageData(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void useCache(boolean useCache) {
        this.useCache = useCache;
    }
}
