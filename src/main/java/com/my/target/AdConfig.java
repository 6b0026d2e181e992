package com.my.target;

import androidx.annotation.NonNull;

/**
 * How a slot's ads are requested and kept: the JSON section of its format, how many banners to
 * load, the cache policy (0 caches images and video, 1 images, 2 video, others neither) and
 * whether mediation may stand in for a missing section.
 */
public final class AdConfig {

    @NonNull
    private final String format;
    private final int bannersCount;
    private final int cachePolicy;
    private final boolean mediationEnabled;

    public AdConfig(@NonNull String format, int bannersCount, int cachePolicy, boolean mediationEnabled) {
        this.format = format;
        this.bannersCount = bannersCount;
        this.cachePolicy = cachePolicy;
        this.mediationEnabled = mediationEnabled;
    }

    @NonNull
    public String getFormat() {
        return format;
    }

    public int getBannersCount() {
        return bannersCount;
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    public boolean isMediationEnabled() {
        return mediationEnabled;
    }
}
