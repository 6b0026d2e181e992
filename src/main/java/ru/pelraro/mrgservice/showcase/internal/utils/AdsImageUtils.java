/*
 * Chooses which of a campaign's image variants to use for a quality level and screen size, and
 * maps that choice to cache paths. getSuitableImage asks calculateImageResolution for 800, 1200,
 * 1920, 2400 or 0, then picks the matching URL and hash, falling back to the generic image for 0.
 * getImageName turns the chosen URL into a file name tagged with the resolution, and getImageFile
 * and isValid build on that name. Cached images sit at <cache>/showcase/<campaign id>/<name> when
 * getCacheDir's result is passed in.
 */
package ru.pelraro.mrgservice.showcase.internal.utils;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.data.SuitableImage;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdsImageUtils {

    private final static String TAG = AdsImageUtils.class.getSimpleName();

    /**
     * Resolution tiers are measured against the longer screen side in pixels; they also serve as
     * switch labels in getSuitableImage and as the suffix in image names.
     */
    private final static int IMAGE_RESOLUTION_800 = 800;
    private final static int IMAGE_RESOLUTION_1200 = 1200;
    private final static int IMAGE_RESOLUTION_1920 = 1920;
    private final static int IMAGE_RESOLUTION_2400 = 2400;
    /**
     * Subfolder of the app cache dir that holds all showcase images.
     */
    private final static String CACHE_DIR = "showcase";

    public enum QUALITY {
        LOW,
        HIGH
    }

    @NonNull
    public static String getCampaignFolder(Campaign campaign, File campaignRootDir) {
        // Resolves to <root>/<campaign id>, the same per-campaign subfolder that getImageFile uses
        // under the cache dir.
        return new File(campaignRootDir, campaign.getId()).getAbsolutePath();
    }

    // LOW quality always uses 800; HIGH picks the largest resolution fitting the screen, or 0 for small screens
    private static int calculateImageResolution(@NonNull MRGSDevice device, @NonNull QUALITY quality) {
        int imageResolution = IMAGE_RESOLUTION_800;

        if (quality == QUALITY.HIGH) {
            // The longer side counts, so orientation does not matter: 1080x2340 gives 2340, which
            // clears 1920 but not 2400 and yields 1920.
            int size = Math.max(device.getApplicationWidth(), device.getApplicationHeight());

            if (size >= IMAGE_RESOLUTION_800) {
                imageResolution = IMAGE_RESOLUTION_800;

                if (size >= IMAGE_RESOLUTION_1200) {
                    imageResolution = IMAGE_RESOLUTION_1200;

                    if (size >= IMAGE_RESOLUTION_1920) {
                        imageResolution = IMAGE_RESOLUTION_1920;

                        if (size >= IMAGE_RESOLUTION_2400) {
                            imageResolution = IMAGE_RESOLUTION_2400;
                        }
                    }
                }
            } else {
                // A HIGH request on a screen under 800 px, for example 720x480, yields 0, which
                // getSuitableImage maps to the campaign's generic image.
                imageResolution = 0;
            }
        }

        return imageResolution;
    }

    @NonNull
    public static File getCacheDir(@NonNull Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    @Nullable
    public static File getImageFile(@NonNull Campaign campaign, @NonNull File cacheDir, @NonNull QUALITY quality) {
        File campaignDir = new File(cacheDir, campaign.getId());
        String imageName = getImageName(campaign, quality);

        // Null only when the chosen image has no URL, so callers can tell that a campaign has no
        // file to use.
        return imageName != null ? new File(campaignDir, imageName) : null;
    }

    @Nullable
    public static String getImageName(@NonNull Campaign campaign, @NonNull QUALITY quality) {
        SuitableImage suitable = getSuitableImage(campaign, quality);

        if (!MRGSStringUtils.isEmpty(suitable.url)) {
            String imageFile = suitable.url;
            // The name comes from the last path segment plus the resolution, e.g. ".../banner.png"
            // at 1200 gives "banner-1200.png"; only the parts before and after the first dot are
            // used. A segment without a dot gives a name without an extension, e.g. "banner-1200".
            String imageName[] = imageFile.split("/");
            String imageExt[] = imageName[imageName.length - 1].split("\\.");
            return imageExt.length > 1 ? String.format("%s-%s.%s", imageExt[0], suitable.resolution, imageExt[1])
                    : String.format("%s-%s", imageExt[0], suitable.resolution);
        }

        // Reached when the chosen variant has an empty URL; isValid treats this as invalid.
        return null;
    }

    @NonNull
    public static SuitableImage getSuitableImage(@NonNull Campaign campaign, @NonNull QUALITY quality) {
        // Sizes are taken from the device on each call, so the choice follows the current
        // application size.
        MRGSDevice device = MRGSDevice.instance();

        final int imageResolution = calculateImageResolution(device, quality);

        SuitableImage suitableImage = null;

        switch (imageResolution) {
            case IMAGE_RESOLUTION_800:
                suitableImage = new SuitableImage(campaign.getImageUrl800(), campaign.getImageFileHash800(), imageResolution);
                break;
            case IMAGE_RESOLUTION_1200:
                suitableImage = new SuitableImage(campaign.getImageUrl1200(), campaign.getImageFileHash1200(), imageResolution);
                break;
            case IMAGE_RESOLUTION_1920:
                suitableImage = new SuitableImage(campaign.getImageUrl1920(), campaign.getImageFileHash1920(), imageResolution);
                break;
            case IMAGE_RESOLUTION_2400:
                suitableImage = new SuitableImage(campaign.getImageUrl2400(), campaign.getImageFileHash2400(), imageResolution);
                break;
        }

        // Resolution 0 matches no case and lands here; the fallback keeps its 0, so its file name
        // ends in "-0", for example "banner-0.png".
        if (suitableImage == null) {
            suitableImage = new SuitableImage(campaign.getImageUrl(), campaign.getImageHash(), imageResolution);
        }

        MRGSLog.vp(TAG + "getSuitableImagePath for resolution: " + imageResolution + " file: " + suitableImage.url + " hash: " + suitableImage.hash);

        return suitableImage;
    }


    /**
     * True exactly when the variant chosen for this quality has a non-empty URL, since any such
     * URL yields a non-empty name.
     */
    public static boolean isValid(@NonNull Campaign campaign, @NonNull QUALITY quality) {

        String imageName = getImageName(campaign, quality);

        return !MRGSStringUtils.isEmpty(imageName);
    }

}
