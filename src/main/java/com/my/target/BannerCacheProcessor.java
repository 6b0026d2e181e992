/*
 * Walks each banner of a cached result set, downloading cacheable video through the download
 * manager and marking images to use the cache, then hands the collected images to a single image
 * cache load. The config's cache policy picks which media are fetched: 0 fetches video and images,
 * 1 only images, 2 only video, and any other value neither. A set with no banners is returned only
 * when it carries a valid mediation result; otherwise the result is null.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.List;

public class BannerCacheProcessor extends BaseProcessor<BannerResultSet> {

    @NonNull
    public static BannerCacheProcessor create() {
        return new BannerCacheProcessor();
    }

    @Override
    @Nullable
    public BannerResultSet processCache(@NonNull BannerResultSet cachedBanners, @NonNull AdConfig config, @NonNull Context context) {
        List<BannerData> banners = cachedBanners.getBanners();
        if (banners.isEmpty()) {
            MediationResult mediationResult = cachedBanners.getMediationResult();
            if (mediationResult != null && mediationResult.isValid()) {
                return cachedBanners;
            }
            return null;
        }

        ArrayList<ImageData> cacheImages = new ArrayList<>();
        boolean autoLoadImages = false;

        int cachePolicy = config.getCachePolicy();

        // policies 0 and 1 preload images, policies 0 and 2 cache video
        if (cachePolicy == 0 || cachePolicy == 1) {
            autoLoadImages = true;
        }

        for (BannerData banner : banners) {

            VideoBannerData<VideoData> videoBanner = banner.getVideoBanner();
            if (videoBanner != null) {
                VideoData mediaData = videoBanner.getMediaData();
                if (mediaData != null) {
                    // Policy 1 leaves even cacheable video undownloaded, while policy 2 downloads
                    // it but queues no images apart from CTC icons.
                    boolean cachable = cachePolicy == 0 || cachePolicy == 2;
                    if (cachable && mediaData.isCacheable()) {
                        // The file name returned by the download replaces the video's data on the
                        // same object, so the change is visible through the returned set.
                        String fileName = DownloadManager.getInstance().load(mediaData.getUrl(), null, context);
                        mediaData.setData(fileName);
                    }
                }
            }

            ImageData image = banner.getImage();
            if (image != null) {
                image.useCache(true);
                if (autoLoadImages) {
                    cacheImages.add(image);
                }
            }

            ImageData icon = banner.getIcon();
            if (icon != null) {
                icon.useCache(true);
                if (autoLoadImages) {
                    cacheImages.add(icon);
                }
            }

            for (NativeAdCard card : banner.getNativeAdCards()) {
                ImageData cardImage = card.getImage();
                if (cardImage != null) {
                    cardImage.useCache(true);
                    if (autoLoadImages) {
                        cacheImages.add(cardImage);
                    }
                }
            }

            AdChoices adChoices = banner.getAdChoices();
            if (adChoices != null) {
                ImageData adChoicesIcon = adChoices.getIconImage();
                // The icon image is used without a null check, so an AdChoices object here is
                // expected to carry one.
                adChoicesIcon.useCache(true);
                if (autoLoadImages) {
                    cacheImages.add(adChoicesIcon);
                }
            }

            // Unlike the other images, the CTC icon is queued under any cache policy and is not
            // switched to cache use.
            ImageData convertIcon = banner.getCtcIcon();
            if (convertIcon != null) {
                cacheImages.add(convertIcon);
            }
        }

        // The load is skipped when nothing was queued, for example under policy 2 with no CTC
        // icons.
        if (cacheImages.size() > 0) {
            ImageCacheManager.forImages(cacheImages).load(context);
        }

        // The same set passed in is returned, updated in place rather than copied.
        return cachedBanners;
    }
}
