/*
 * Holds a carousel card's image, null when the card's JSON gave no image URL; only package code
 * can create cards.
 */
package com.my.target;

import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

/**
 * One card of a native banner's carousel.
 */
public final class NativeAdCard {

    @Nullable
    private final ImageData image;

    NativeAdCard(@Nullable ImageData image) {
        this.image = image;
    }

    @Nullable
    public ImageData getImage() {
        return image;
    }
}
