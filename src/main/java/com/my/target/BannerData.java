/*
 * Holds one banner's parts as BannerJsonParser fills them. The fields are package-private so the
 * parser assigns them directly, while code outside the package reads them through getters. A part
 * stays null when the JSON lacks it.
 */
package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner as read from the ad JSON by BannerJsonParser: its video, images, cards and ad choices.
 */
public final class BannerData {

    @Nullable
    VideoBannerData<VideoData> videoBanner;
    @Nullable
    ImageData image;
    @Nullable
    ImageData icon;
    @Nullable
    ImageData ctcIcon;
    @Nullable
    AdChoices adChoices;
    /**
     * Created here and final, so the parser only appends cards and the getter never returns null;
     * the getter hands out this same list, not a copy.
     */
    @NonNull
    final List<NativeAdCard> nativeAdCards = new ArrayList<>();

    private BannerData() {
    }

    @NonNull
    public static BannerData newBanner() {
        return new BannerData();
    }

    @Nullable
    public VideoBannerData<VideoData> getVideoBanner() {
        return videoBanner;
    }

    @Nullable
    public ImageData getImage() {
        return image;
    }

    @Nullable
    public ImageData getIcon() {
        return icon;
    }

    /**
     * The click-to-call icon.
     */
    @Nullable
    public ImageData getCtcIcon() {
        return ctcIcon;
    }

    @Nullable
    public AdChoices getAdChoices() {
        return adChoices;
    }

    @NonNull
    public List<NativeAdCard> getNativeAdCards() {
        return nativeAdCards;
    }
}
