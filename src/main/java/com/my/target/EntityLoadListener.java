/*
 * Callbacks for load results, delivered whole or at an index, plus a banner listener reporting
 * full loads with next flag.
 */
package com.my.target;

import androidx.annotation.NonNull;

public interface EntityLoadListener {

    void onResult(@NonNull LoadResult loadResult);

    void onResultAt(@NonNull LoadResult loadResult, int index);

    interface BannerListener {
        void onBannerLoaded(@NonNull BaseBanner baseBanner);

        void onBannerLoadedFull(@NonNull BaseBanner banner, boolean hasNext, int currentIndex);
    }
}
