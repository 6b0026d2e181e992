package com.my.target.common.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A banner's video: its URL, whether it may be cached, and the cached file once it is.
 */
public final class VideoData {

    @NonNull
    private final String url;
    private final boolean cacheable;
    @Nullable
    private String data;

    public VideoData(@NonNull String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * @param data the path of the cached file, or null when it could not be cached
     */
    public void setData(@Nullable String data) {
        this.data = data;
    }
}
