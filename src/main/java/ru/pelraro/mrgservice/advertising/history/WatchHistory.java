/*
 * Builds the report map of watched adverts by splitting items into a "campaigns" list and a
 * "rollers" list. Roller entries carry roller_id and view_time only. Other entries carry
 * campaign_id, a lower-case type such as "video" for VIDEO, and view_time.
 */
package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSMap;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class WatchHistory {
  // JSON KEYS
  private static final String J_CAMPAIGN_ID = "campaign_id";
  private static final String J_CAMPAIGN_TYPE = "campaign_type";
  private static final String J_VIEW_TIME = "view_time";
  private static final String J_CAMPAIGNS = "campaigns";
  private static final String J_ROLLERS = "rollers";
  private static final String J_ROLLER_ID = "roller_id";

  /**
   * Kept as passed and not copied, so changes the caller makes to its list appear in toMRGSMap.
   */
  private List<AdvertHistoryItem> items;

  private WatchHistory(@NonNull List<AdvertHistoryItem> items) {
    this.items = items;
  }

  @Nullable
  public static WatchHistory from(@NonNull List<AdvertHistoryItem> items) {
    // Returning null for an empty list lets callers leave the history out entirely.
    if (items.isEmpty()) return null;
    return new WatchHistory(items);
  }

  @NonNull
  public MRGSMap toMRGSMap() {
    List<MRGSMap> campaigns = new ArrayList<>();
    List<MRGSMap> rollers = new ArrayList<>();
    for (AdvertHistoryItem item : items) {
      MRGSMap map = new MRGSMap();
      if (item.campaignType != AdvertHistoryItem.CampaignType.ROLLER) {
        map.put(J_CAMPAIGN_ID, item.campaignId);
        // Locale.ROOT keeps the lower-casing independent of the device locale.
        map.put(J_CAMPAIGN_TYPE, item.campaignType.name().toLowerCase(Locale.ROOT));
        map.put(J_VIEW_TIME, item.viewTimeSeconds);
        campaigns.add(map);
      } else {
        map.put(J_ROLLER_ID, item.campaignId);
        map.put(J_VIEW_TIME, item.viewTimeSeconds);
        rollers.add(map);
      }
    }
    MRGSMap result = new MRGSMap();
    // Both keys are always present, even when one of the lists is empty.
    result.put(J_CAMPAIGNS, campaigns);
    result.put(J_ROLLERS, rollers);
    return result;
  }
}
