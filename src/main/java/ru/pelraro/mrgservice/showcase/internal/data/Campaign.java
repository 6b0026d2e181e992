/*
 * Holds one showcase campaign: its id, click link, recipient id, and a default creative image plus
 * optional 800, 1200, 1920 and 2400 variants, each stored as a URL and a file hash. fromMRGSMap
 * reads these from a map with keys such as creative_file_800 and creative_file_hash_800. toMRGSMap
 * writes them back under the same keys, so a variant survives the round trip when it has both its
 * URL and its hash. fromCampaignEntity builds a partial object that carries only the id and the
 * recipient id.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.showcase.internal.data.storage.CampaignEntity;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Campaign {

    private static final String TAG = "Campaign";

    private String id;
    private String link;
    private String imageUrl;
    private String imageFileHash;

    private int recipientId;
    private String imageUrl800;
    private String imageFileHash800;
    private String imageFileHash1200;
    private String imageUrl1200;
    private String imageUrl1920;
    private String imageFileHash1920;
    private String imageUrl2400;
    private String imageFileHash2400;


    /**
     * The link and every image URL and hash stay null on the result, so the image getters return
     * null for a campaign built this way.
     */
    @NonNull
    public static Campaign fromCampaignEntity(@NonNull CampaignEntity campaignEntity) {
        final Campaign campaign = new Campaign();
        campaign.id = campaignEntity.getId();
        campaign.recipientId = campaignEntity.getRecipientId();
        return campaign;
    }

    /**
     * Casts every value directly. A null recipient_id makes the unboxing throw, and so does a
     * value of the wrong type. The catch turns any such failure into a logged error and a null
     * result, so callers must check for null.
     */
    public static Campaign fromMRGSMap(@NonNull MRGSMap map) {
        try {
            final Campaign campaign = new Campaign();
            campaign.id = (String) map.get("id");
            campaign.link = (String) map.get("link");
            campaign.recipientId = ((Integer) map.get("recipient_id"));
            campaign.imageUrl = ((String) map.get("creative_file"));
            campaign.imageFileHash = ((String) map.get("creative_file_hash"));
            // The size variants are optional: an absent key leaves the field null. The URL and the
            // hash of one size are read independently, so one can be set without the other.
            if (map.containsKey("creative_file_800")) {
                campaign.imageUrl800 = (String) map.get("creative_file_800");
            }
            if (map.containsKey("creative_file_hash_800")) {
                campaign.imageFileHash800 = (String) map.get("creative_file_hash_800");
            }
            if (map.containsKey("creative_file_1200")) {
                campaign.imageUrl1200 = (String) map.get("creative_file_1200");
            }
            if (map.containsKey("creative_file_hash_1200")) {
                campaign.imageFileHash1200 = (String) map.get("creative_file_hash_1200");
            }
            if (map.containsKey("creative_file_1920")) {
                campaign.imageUrl1920 = (String) map.get("creative_file_1920");
            }
            if (map.containsKey("creative_file_hash_1920")) {
                campaign.imageFileHash1920 = (String) map.get("creative_file_hash_1920");
            }
            if (map.containsKey("creative_file_2400")) {
                campaign.imageUrl2400 = (String) map.get("creative_file_2400");
            }
            if (map.containsKey("creative_file_hash_2400")) {
                campaign.imageFileHash2400 = (String) map.get("creative_file_hash_2400");
            }
            return campaign;
        } catch (Throwable e) {
            MRGSLog.error(TAG + " error decoding campaign", e);
            return null;
        }
    }

    public String getId() {
        return this.id;
    }

    public String getImageFileHash1200() {
        return imageFileHash1200;
    }

    public String getImageFileHash1920() {
        return imageFileHash1920;
    }

    public String getImageFileHash2400() {
        return imageFileHash2400;
    }

    public String getImageFileHash800() {
        return imageFileHash800;
    }

    public String getImageHash() {
        return imageFileHash;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getImageUrl1200() {
        return this.imageUrl1200;
    }

    public String getImageUrl1920() {
        return imageUrl1920;
    }

    public String getImageUrl2400() {
        return imageUrl2400;
    }

    public String getImageUrl800() {
        return this.imageUrl800;
    }

    public String getLink() {
        return this.link;
    }

    public int getRecipientId() {
        return recipientId;
    }

    /**
     * The base fields are written even when null. A size variant is written only when both its URL
     * and its hash are non-null, so a variant that was read with only one of the two is dropped
     * here.
     */
    public MRGSMap toMRGSMap() {
        final MRGSMap map = new MRGSMap();
        map.put("id", getId());
        map.put("link", getLink());
        map.put("recipient_id", getRecipientId());
        map.put("creative_file", getImageUrl());
        map.put("creative_file_hash", getImageHash());
        if (imageUrl800 != null && imageFileHash800 != null){
            map.put("creative_file_800", getImageUrl800());
            map.put("creative_file_hash_800", getImageFileHash800());
        }
        if (imageUrl1200 != null && imageFileHash1200 != null){
            map.put("creative_file_1200", getImageUrl1200());
            map.put("creative_file_hash_1200", getImageFileHash1200());
        }
        if (imageUrl1920 != null && imageFileHash1920 != null){
            map.put("creative_file_1920", getImageUrl1920());
            map.put("creative_file_hash_1920", getImageFileHash1920());
        }
        if (imageUrl2400 != null && imageFileHash2400 != null){
            map.put("creative_file_2400", getImageUrl2400());
            map.put("creative_file_hash_2400", getImageFileHash2400());
        }
        return map;
    }

}
