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
public final class Banner2 {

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
    @NonNull
    final List<NativeAdCard> nativeAdCards = new ArrayList<>();

    private Banner2() {
    }

    @NonNull
    public static Banner2 newBanner() {
        return new Banner2();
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
