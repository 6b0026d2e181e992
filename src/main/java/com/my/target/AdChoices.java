package com.my.target;

import androidx.annotation.NonNull;

import com.my.target.common.models.ImageData;

/**
 * The ad choices mark of a banner, shown by its icon.
 */
public final class AdChoices {

    @NonNull
    private final ImageData iconImage;

    AdChoices(@NonNull ImageData iconImage) {
        this.iconImage = iconImage;
    }

    @NonNull
    public ImageData getIconImage() {
        return iconImage;
    }
}
