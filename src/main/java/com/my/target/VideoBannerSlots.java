/*
 * Holds video banners in four named slots, preroll, pauseroll, midroll and postroll, each created
 * in the constructor and keyed by its name.
 */
package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoBannerSlots extends BannerContainer {
    @NonNull
    public final HashMap<String, BannerSlot<VideoData>> slots = new HashMap<>();

    public VideoBannerSlots() {
        slots.put("preroll", BannerSlot.newSlot("preroll"));
        slots.put("pauseroll", BannerSlot.newSlot("pauseroll"));
        slots.put("midroll", BannerSlot.newSlot("midroll"));
        slots.put("postroll", BannerSlot.newSlot("postroll"));
    }

    @NonNull
    public static VideoBannerSlots create() {
        return new VideoBannerSlots();
    }

    public boolean hasBanners() {
        for (BannerSlot<VideoData> slot : slots.values()) {
            // A slot with additional data but no banners still counts, so this can return true
            // while getBannerCount is zero.
            if (slot.getBannerCount() > 0 || slot.hasAdditionalData()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getBannerCount() {
        int total = 0;
        for (BannerSlot<VideoData> slot : slots.values()) {
            total += slot.getBannerCount();
        }
        return total;
    }

    @Nullable
    public BannerSlot<VideoData> getSlot(@NonNull String key) {
        // An unknown key gives null.
        return slots.get(key);
    }

    @NonNull
    public ArrayList<BannerSlot<VideoData>> getSlots() {
        // Returns a new list, so changes to it leave the map intact; order follows HashMap
        // iteration, not slot order.
        return new ArrayList<>(slots.values());
    }
}
