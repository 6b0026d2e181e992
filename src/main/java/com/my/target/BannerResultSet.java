/*
 * Collects a slot's parsed banners in the order they were added, plus an optional mediation
 * result. Its BannerContainer count is the list size, so a set holding only a mediation result
 * counts zero.
 */
package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners loaded for a slot, or the mediation result that stands in for them.
 */
public final class BannerResultSet extends BannerContainer {

    @NonNull
    private final List<BannerData> banners = new ArrayList<>();
    /**
     * Null until set; a later set replaces the earlier result.
     */
    @Nullable
    private MediationResult mediationResult;

    private BannerResultSet() {
    }

    @NonNull
    public static BannerResultSet newResultSet() {
        return new BannerResultSet();
    }

    @NonNull
    public List<BannerData> getBanners() {
        return banners;
    }

    public void addBanner(@NonNull BannerData banner) {
        banners.add(banner);
    }

    @Nullable
    public MediationResult getMediationResult() {
        return mediationResult;
    }

    public void setMediationResult(@Nullable MediationResult mediationResult) {
        this.mediationResult = mediationResult;
    }

    @Override
    public int getBannerCount() {
        return banners.size();
    }
}
