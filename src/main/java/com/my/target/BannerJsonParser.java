package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one banner object of the ad JSON: "image", "icon" and "ctcIcon" URLs, "video" {"url",
 * "cacheable"}, "cards" [{"image"}] and "adChoices" {"icon"}. Absent or empty parts stay unset.
 */
public final class BannerJsonParser {

    private BannerJsonParser() {
    }

    /**
     * A banner's parts do not depend on the request params, config or context.
     */
    @NonNull
    public static BannerJsonParser newParser(@NonNull AdRequestParams customParams, @NonNull AdConfig config, @NonNull Context context) {
        return new BannerJsonParser();
    }

    public void parseBanner(@NonNull JSONObject json, @NonNull BannerData banner) {
        banner.image = parseImage(json, "image");
        banner.icon = parseImage(json, "icon");
        banner.ctcIcon = parseImage(json, "ctcIcon");

        JSONObject video = json.optJSONObject("video");
        if (video != null && !video.optString("url").isEmpty()) {
            banner.videoBanner = new VideoBannerData<>(new VideoData(video.optString("url"), video.optBoolean("cacheable")));
        }

        JSONArray cards = json.optJSONArray("cards");
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.optJSONObject(i);
                if (card != null) {
                    banner.nativeAdCards.add(new NativeAdCard(parseImage(card, "image")));
                }
            }
        }

        JSONObject adChoices = json.optJSONObject("adChoices");
        ImageData adChoicesIcon = adChoices != null ? parseImage(adChoices, "icon") : null;
        if (adChoicesIcon != null) {
            banner.adChoices = new AdChoices(adChoicesIcon);
        }
    }

    @Nullable
    private static ImageData parseImage(@NonNull JSONObject json, @NonNull String key) {
        String url = json.optString(key);
        return url.isEmpty() ? null : new ImageData(url);
    }
}
