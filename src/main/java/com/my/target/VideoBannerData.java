package com.my.target;

import androidx.annotation.Nullable;

/**
 * The video part of a banner, holding its media.
 */
public final class VideoBannerData<T> {

    @Nullable
    private final T mediaData;

    VideoBannerData(@Nullable T mediaData) {
        this.mediaData = mediaData;
    }

    @Nullable
    public T getMediaData() {
        return mediaData;
    }
}
