/*
 * Turns a list of HistoryItems into a map with two lists: campaigns for items that are not rollers
 * and rollers for roller items. from returns null for an empty list, so callers get no object
 * instead of a body with two empty lists.
 */
package ru.pelraro.mrgservice.showcase.internal.history;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WatchHistory {

    private static final String J_CAMPAIGNS = "campaigns";
    private static final String J_ROLLERS = "rollers";
    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_VIEW_TIME = "view_time";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";
    private static final String J_ROLLER_ID = "roller_id";
    /**
     * The list is stored by reference and not copied, so later changes made by the caller show up
     * in toMRGSMap.
     */
    private List<HistoryItem> items;

    @Nullable
    public static WatchHistory from(@NonNull final List<HistoryItem> items) {
        return items.isEmpty() ? null : new WatchHistory(items);
    }

    private WatchHistory(@NonNull List<HistoryItem> items) {
        this.items = items;
    }

    @NonNull
    public MRGSMap toMRGSMap() {
        List<Map<Object, Object>> staticCampaigns = new ArrayList<>();
        List<Map<Object, Object>> rollerCampaigns = new ArrayList<>();
        for (HistoryItem advert : items) {
            Map<Object, Object> jsonObject = new MRGSMap();
            // Static entries carry campaign_id, a lower-case type name (STATIC becomes "static")
            // and the view time. Roller entries use roller_id and omit the type. Locale.ROOT keeps
            // the lower-casing the same whatever the device language.
            if (advert.campaignType != HistoryItem.CampaignType.ROLLER) {
                jsonObject.put(J_CAMPAIGN_ID, advert.campaignId);
                jsonObject.put(J_CAMPAIGN_TYPE, advert.campaignType.name().toLowerCase(Locale.ROOT));
                jsonObject.put(J_VIEW_TIME, advert.viewTimeSeconds);
                staticCampaigns.add(jsonObject);
            } else {
                jsonObject.put(J_ROLLER_ID, advert.campaignId);
                jsonObject.put(J_VIEW_TIME, advert.viewTimeSeconds);
                rollerCampaigns.add(jsonObject);
            }
        }
        // Both keys are always present, possibly with empty lists, so a history of only rollers
        // still has an empty campaigns list.
        MRGSMap body = new MRGSMap();
        body.put(J_CAMPAIGNS, staticCampaigns);
        body.put(J_ROLLERS, rollerCampaigns);
        return body;
    }
}
