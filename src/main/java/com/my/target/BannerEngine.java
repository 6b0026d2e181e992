/*
 * Turns an ad server JSON response into a banner result set. loadBanners fetches and parses the
 * response, reads the section named by the config's format, and parses a capped number of entries
 * from its banners array into the given set or a fresh one. When that section is absent and
 * mediation is enabled, a mediation section is parsed instead and attached to the set. fillBanner
 * parses one banner object into a new set, and the engine passes itself as the mediation listener.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerEngine extends BaseAdEngine<BannerResultSet> implements MediationEngine.MediationListener {

    @NonNull
    public static BaseAdEngine<BannerResultSet> create() {
        return new BannerEngine();
    }

    @Override
    @Nullable
    public BannerContainer fillBanner(@NonNull JSONObject in, @NonNull AdRequestParams customParams, @NonNull AdConfig config, @NonNull Context context) {
        BannerResultSet result = BannerResultSet.newResultSet();

        BannerJsonParser bannerJsonParser = BannerJsonParser.newParser(customParams, config, context);
        BannerData banner = BannerData.newBanner();
        bannerJsonParser.parseBanner(in, banner);
        result.addBanner(banner);
        return result;
    }

    @Override
    @Nullable
    public BannerResultSet loadBanners(@NonNull String slotId, @NonNull AdRequestParams customParams, @Nullable BannerResultSet cachedBanners,
                                       @NonNull AdConfig config, @NonNull AdRequest.RequestCallback callback, @NonNull AdRequest baseAdRequest,
                                       @Nullable List<String> hostList, @NonNull Context context) {
        // A null response ends the load with null before any result set is created or changed.
        JSONObject jsonObject = BaseAdEngine.parseJson(slotId, callback, baseAdRequest, hostList);
        if (jsonObject == null) {
            return null;
        }

        // New banners are appended to the cached set, so banners already in it stay and count
        // toward the result.
        if (cachedBanners == null) {
            cachedBanners = BannerResultSet.newResultSet();
        }

        String format = config.getFormat();
        JSONObject adSectionJsonObject = jsonObject.optJSONObject(format);
        if (adSectionJsonObject == null) {
            if (config.isMediationEnabled()) {
                JSONObject mediationJsonObject = jsonObject.optJSONObject("mediation");
                if (mediationJsonObject != null) {
                    MediationEngine mediationEngine = MediationEngine.newEngine(this, customParams, config, context);
                    MediationResult mediationResult = mediationEngine.parseMediation(mediationJsonObject);
                    if (mediationResult != null) {
                        cachedBanners.setMediationResult(mediationResult);
                        return cachedBanners;
                    }
                }
            }
            // Reached when the format section is missing and mediation is off, absent or
            // unparsable.
            return null;
        }

        JSONArray bannersArray = adSectionJsonObject.optJSONArray("banners");
        if (bannersArray == null || bannersArray.length() <= 0) {
            return null;
        }

        BannerJsonParser bannerJsonParser = BannerJsonParser.newParser(customParams, config, context);

        // A bannersCount of zero or less parses only the first entry; a positive count caps the
        // array length, e.g. count 3 with 5 entries parses 3, and count 3 with 2 entries parses 2.
        int maxBannerCount = 1;
        int currentBannerCount = config.getBannersCount();
        if (currentBannerCount > 0) {
            maxBannerCount = bannersArray.length();
            if (currentBannerCount < maxBannerCount) {
                maxBannerCount = currentBannerCount;
            }
        }

        for (int i = 0; i < maxBannerCount; i++) {
            JSONObject bannerJsonObject = bannersArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so fewer banners than the cap may be
            // added.
            if (bannerJsonObject != null) {
                BannerData banner = BannerData.newBanner();
                bannerJsonParser.parseBanner(bannerJsonObject, banner);
                cachedBanners.addBanner(banner);
            }
        }

        // Banners already in the cached set count here too, so the set is returned even if no new
        // entry parsed.
        if (cachedBanners.getBannerCount() > 0) {
            return cachedBanners;
        }
        return null;
    }
}
