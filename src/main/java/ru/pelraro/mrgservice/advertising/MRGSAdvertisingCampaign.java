package ru.pelraro.mrgservice.advertising;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSMap;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

/**
 * A cross-promo campaign as the server sends it: its id and whether it is a picture or a video.
 */
@RestrictTo(LIBRARY)
public class MRGSAdvertisingCampaign {

  public enum ContentType {
    STATIC, VIDEO,
  }

  @NonNull private final String id;
  @NonNull private final ContentType type;

  private MRGSAdvertisingCampaign(@NonNull String id, @NonNull ContentType type) {
    this.id = id;
    this.type = type;
  }

  /**
   * Reads "id" and "campaign_type"; any type but "video" is STATIC.
   */
  @NonNull
  public static MRGSAdvertisingCampaign fromMRGSMap(@NonNull MRGSMap map) {
    ContentType type = "video".equals(map.get("campaign_type")) ? ContentType.VIDEO : ContentType.STATIC;
    return new MRGSAdvertisingCampaign(String.valueOf(map.get("id", "")), type);
  }

  @NonNull
  public String getId() {
    return id;
  }

  @NonNull
  public ContentType getType() {
    return type;
  }
}
