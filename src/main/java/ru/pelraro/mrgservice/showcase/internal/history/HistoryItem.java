/*
 * Records one showing of an advert: its id, whether it was a static campaign or a roller, and the
 * view time in seconds. It converts to and from an MRGSMap under fixed keys. HistoryStorage
 * persists items through these maps, HistoryManager reads the package-private fields directly, and
 * WatchHistory builds its request body from them.
 */
package ru.pelraro.mrgservice.showcase.internal.history;

import androidx.annotation.Keep;
import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HistoryItem {

    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_VIEW_TIME = "view_time";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";

    @NonNull
    final CampaignType campaignType;
    @NonNull
    final String campaignId;
    final int viewTimeSeconds;


    /**
     * The constant names are the stored type text, so renaming a constant stops saved items of
     * that type from matching on read.
     */
    @Keep
    public enum CampaignType {
        STATIC,
        ROLLER
    }


    public static HistoryItem create(@NonNull final String campaignId,
                                     @NonNull final CampaignType campaignType,
                                     final int viewTimeSeconds) {
        return new HistoryItem(campaignId, campaignType, viewTimeSeconds);
    }

    /**
     * Missing fields fall back to campaign id "-1", view time 0 and STATIC, and an unrecognised
     * type string also becomes STATIC. The casts expect a String id and an Integer time, so a
     * stored value of another type throws ClassCastException.
     */
    @NonNull
    public static HistoryItem fromMRGSMap(@NonNull final MRGSMap map) {
        final String campaignId = (String) map.get(J_CAMPAIGN_ID, "-1");
        final int viewTime = (Integer) map.get(J_VIEW_TIME, 0);
        CampaignType campaignType = CampaignType.STATIC;
        final String mapType = (String) map.get(J_CAMPAIGN_TYPE, "");
        for (CampaignType type : CampaignType.values()) {
            if (type.name().equals(mapType)) {
                campaignType = type;
                break;
            }
        }
        return HistoryItem.create(campaignId, campaignType, viewTime);
    }

    private HistoryItem(@NonNull final String campaignId,
                        @NonNull final CampaignType campaignType,
                        final int viewTimeSeconds) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTimeSeconds = viewTimeSeconds;
    }

    @NonNull
    public MRGSMap toMRGSMap() {
        final MRGSMap map = new MRGSMap();
        map.put(J_CAMPAIGN_ID, this.campaignId);
        map.put(J_CAMPAIGN_TYPE, this.campaignType.name());
        map.put(J_VIEW_TIME, this.viewTimeSeconds);

        return map;
    }
}
