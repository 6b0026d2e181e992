/*
 * Keeps a history of recently shown adverts in two maps keyed by campaign id, with rollers held
 * apart from other types. Construction loads the stored items and drops those older than seven
 * days. saveCampaign stamps a campaign with the current time and writes the whole pruned history
 * back to storage. One shared instance comes from getInstance, while the package constructor lets
 * callers supply their own storage and clock. The public methods synchronize on the instance, and
 * private helpers rely on that lock or on running in the constructor.
 */
package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.utils.optional.Supplier;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class AdvertHistoryManager {

  /**
   * 604800 seconds. Because this constant is a long, the expiry sums below are computed in long
   * arithmetic.
   */
  static final long ADVERT_HISTORY_STORE_TIME = 3600 * 24 * 7; // 7 days
  /**
   * Filled only by restore. saveCampaign adds STATIC or VIDEO items to showedCampaigns and never
   * adds to this map.
   */
  private final Map<String, AdvertHistoryItem> showedRollers = new HashMap<>();
  private final Map<String, AdvertHistoryItem> showedCampaigns = new HashMap<>();
  @NonNull private final HistoryStorage<List<AdvertHistoryItem>> storage;
  @NonNull private final Supplier<Integer> currentTimeProvider;
  private static volatile AdvertHistoryManager instance;

  AdvertHistoryManager(@NonNull HistoryStorage<List<AdvertHistoryItem>> advertHistoryStorage,
                       @NonNull Supplier<Integer> timeProvider) {
    storage = advertHistoryStorage;
    currentTimeProvider = timeProvider;
    // Restoring before pruning drops stale stored entries at once. The pruned set reaches storage
    // only on the next save.
    restore();
    removeOutdatedHistoryItems();
  }

  private static AdvertHistoryManager create() {
    HistoryStorage<List<AdvertHistoryItem>> storage = new AdvertHistoryStorage(MRGService.getAppContext());
    Supplier<Integer> currentTimeProvider = new CurrentTimeProvider();
    return new AdvertHistoryManager(storage, currentTimeProvider);
  }

  public static AdvertHistoryManager getInstance() {
    // Reads the volatile field once, then locks and checks again so that only one thread creates
    // the instance.
    AdvertHistoryManager local = instance;
    if (local == null) {
      synchronized (AdvertHistoryManager.class) {
        local = instance;
        if (local == null) {
          instance = local = AdvertHistoryManager.create();
        }
      }
    }
    return local;
  }

  private void removeOutdatedHistoryItems() {
    int now = currentTimeProvider.get();
    // Iterates over copies so entries can be removed from the maps during the loop. For example, a
    // view time of 1000 with now = 605800 gives 1000 + 604800 <= 605800, so the item is removed.
    for (AdvertHistoryItem item : new ArrayList<>(showedRollers.values())) {
      if (item.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= now)
        showedRollers.remove(item.campaignId);
    }
    for (AdvertHistoryItem item : new ArrayList<>(showedCampaigns.values())) {
      if (item.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= now)
        showedCampaigns.remove(item.campaignId);
    }
  }

  private void restore() {
    // Items are routed by type. A duplicate id in storage replaces the earlier entry in the same
    // map.
    for (AdvertHistoryItem historyItem : storage.read()) {
      if (historyItem.campaignType == AdvertHistoryItem.CampaignType.ROLLER)
        showedRollers.put(historyItem.campaignId, historyItem);
      else
        showedCampaigns.put(historyItem.campaignId, historyItem);
    }
  }

  @NonNull
  public synchronized List<AdvertHistoryItem> getShowedAdverts() {
    // Pruning first keeps expired items out of both the returned list and what saveCampaign
    // persists.
    removeOutdatedHistoryItems();
    // Builds a new list each call, with campaigns first and rollers after.
    List<AdvertHistoryItem> result = new ArrayList<>(showedCampaigns.values());
    result.addAll(showedRollers.values());
    return result;
  }

  public synchronized void saveCampaign(@NonNull MRGSAdvertisingCampaign campaign) {
    // Any content type other than STATIC is recorded as VIDEO.
    AdvertHistoryItem.CampaignType campaignType = (campaign.getType() == MRGSAdvertisingCampaign.ContentType.STATIC) ?
      AdvertHistoryItem.CampaignType.STATIC :
      AdvertHistoryItem.CampaignType.VIDEO;
    saveCampaign(campaign.getId(), campaignType);
  }

  private void saveCampaign(@NonNull String campaignId, @NonNull AdvertHistoryItem.CampaignType type) {
    int time = currentTimeProvider.get();
    AdvertHistoryItem saveCampaign = AdvertHistoryItem.create(campaignId, type, time);
    // Showing a campaign again replaces its entry, so its seven-day window restarts from now.
    showedCampaigns.remove(campaignId);
    showedCampaigns.put(campaignId, saveCampaign);
    // Rewrites the full history on every save. The nested synchronized call is allowed because the
    // lock is reentrant.
    storage.write(getShowedAdverts());
  }
}
