package ru.pelraro.mrgservice.advertising;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.advertising.history.AdvertHistoryManager;
import ru.pelraro.mrgservice.advertising.history.WatchHistory;

/**
 * A cross-promo advert. It asks the server for a campaign, sending the watch history; the
 * advertising module hands it the reply by the id it was registered under.
 */
public class MRGSAdvertImpl {

  private static final String ACTION = "iuas_check_campaign";
  private static final String TEST_ACTION = "iuas_test_campaign";

  private final int id;
  private final boolean testMode;
  @Nullable private MRGSAdvertisingCampaign campaign;

  public MRGSAdvertImpl(int id, boolean testMode) {
    this.id = id;
    this.testMode = testMode;
  }

  /**
   * The reply goes to processContentCheck, a failure to onLoadingError.
   */
  public void loadContent() {
    MRGSMap post = new MRGSMap();
    WatchHistory history = WatchHistory.from(AdvertHistoryManager.getInstance().getShowedAdverts());
    if (history != null) post.put("watch_history", history.toMRGSMap());

    MRGSMap sendingParams = new MRGSMap("cross_promo", 1);
    sendingParams.put("advertisingid", id);
    sendingParams.put("SEND_NOW", true);
    sendingParams.put("DONT_RESEND", true);

    MRGSMap request = new MRGSMap("GET", new MRGSMap("action", testMode ? TEST_ACTION : ACTION));
    request.put("POST", post);
    request.put("SENDING_PARAMS", sendingParams);
    MRGSTransferManager.addToSendingBuffer(request);
  }

  public void processContentCheck(@NonNull MRGSMap response) {
    campaign = MRGSAdvertisingCampaign.fromMRGSMap(response);
  }

  /**
   * The load failed: no campaign is left to show.
   */
  public void onLoadingError() {
    campaign = null;
  }

  /**
   * The campaign of the last load, or null when it failed or none came yet.
   */
  @Nullable
  public MRGSAdvertisingCampaign getCampaign() {
    return campaign;
  }

  /**
   * The game showed the loaded campaign: it goes into the watch history, which the next loads send.
   */
  public void onCampaignShown() {
    if (campaign != null) AdvertHistoryManager.getInstance().saveCampaign(campaign);
  }
}
