package com.my.target;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One named slot of video banners with media of type T, and any additional sections the server
 * sent for it.
 */
public final class BannerSlot<T> {

    @NonNull
    public final String name;
    @NonNull
    final List<VideoBannerData<T>> banners = new ArrayList<>();
    @NonNull
    final List<JSONObject> additionalData = new ArrayList<>();

    private BannerSlot(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public static <T> BannerSlot<T> newSlot(@NonNull String name) {
        return new BannerSlot<>(name);
    }

    public int getBannerCount() {
        return banners.size();
    }

    public boolean hasAdditionalData() {
        return !additionalData.isEmpty();
    }
}
