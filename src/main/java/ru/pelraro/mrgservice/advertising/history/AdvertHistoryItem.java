/*
 * Stores one record of a shown advert: its campaign id, its type and its view time in seconds. It
 * converts to and from an MRGSMap under the keys campaign_id, campaign_type and view_time.
 * toMRGSMap writes the type's enum name, so a map written by it reads back to the same type
 * through fromMRGSMap.
 */
package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSMap;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class AdvertHistoryItem {

  //JSON keys
  private static final String J_CAMPAIGN_ID = "campaign_id";
  private static final String J_CAMPAIGN_TYPE = "campaign_type"; // static, video, roller
  private static final String J_VIEW_TIME = "view_time"; // seconds

  /**
   * Seconds on the same clock as AdvertHistoryManager's time provider, which compares this value
   * against its seven-day store time.
   */
  final int viewTimeSeconds;

  @NonNull final String campaignId;

  @NonNull final CampaignType campaignType;

  @Keep
  public enum CampaignType {
    STATIC, ROLLER, VIDEO,
  }

  private AdvertHistoryItem(@NonNull String campaignId, @NonNull CampaignType campaignType, int viewTimeSeconds) {
    this.campaignId = campaignId;
    this.campaignType = campaignType;
    this.viewTimeSeconds = viewTimeSeconds;
  }

  public static AdvertHistoryItem create(@NonNull String campaignId, @NonNull CampaignType campaignType,
                                               int viewTimeSeconds) {
    return new AdvertHistoryItem(campaignId, campaignType, viewTimeSeconds);
  }

  @NonNull
  public static AdvertHistoryItem fromMRGSMap(@NonNull MRGSMap map) {
    // A missing id becomes "-1" and a missing view time becomes 0. The casts require a String and
    // an Integer; any other stored type throws ClassCastException.
    String campaignId = (String) map.get(J_CAMPAIGN_ID, "-1");
    int viewTime = (Integer) map.get(J_VIEW_TIME, 0);
    CampaignType type = CampaignType.STATIC;
    String campaignType = (String) map.get(J_CAMPAIGN_TYPE, "");

    // Matching against name() is exact and case-sensitive. "ROLLER" gives ROLLER, but "roller", an
    // unknown value or a missing key keeps the STATIC default.
    for (CampaignType item : CampaignType.values()) {
      if (!item.name().equals(campaignType)) continue;
      type = item;
      break;
    }
    return AdvertHistoryItem.create(campaignId, type, viewTime);
  }

  @NonNull
  public MRGSMap toMRGSMap() {
    MRGSMap map = new MRGSMap();
    map.put(J_CAMPAIGN_ID, campaignId);
    // The upper-case enum name is written here because fromMRGSMap matches only that form.
    map.put(J_CAMPAIGN_TYPE, campaignType.name());
    map.put(J_VIEW_TIME, viewTimeSeconds);
    return map;
  }
}
