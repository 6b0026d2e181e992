package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Prepares loaded banners for showing, following the config's cache policy.
 */
public abstract class BaseProcessor<T> {

    /**
     * @return the banners to show, or null when nothing is left to show
     */
    @Nullable
    public abstract T processCache(@NonNull T cachedBanners, @NonNull AdConfig config, @NonNull Context context);
}
