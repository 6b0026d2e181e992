/*
 * Keeps a process-wide record of which static campaigns and rollers were shown and when, backed by
 * a Storage of HistoryItem lists. On construction it loads stored items into two maps keyed by id
 * and drops items older than a week. Each save replaces the item for that id with a fresh time and
 * writes the full, pruned history back. getShowedAdverts prunes before returning, so callers see
 * only recent items. The instance is created lazily by double-checked locking on a volatile field.
 */
package ru.pelraro.mrgservice.showcase.internal.history;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.utils.optional.Supplier;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HistoryManager {

    /**
     * An item expires once its view time plus 604800 seconds is at or before now, so an item
     * viewed at 1000 is dropped from 605800 on.
     */
    private static final long ADVERT_HISTORY_STORE_TIME = 604800; //week in seconds

    private static volatile HistoryManager instance;

    /**
     * Gives the current time in the same unit as viewTimeSeconds, which is seconds given the
     * one-week constant.
     */
    @NonNull
    private Supplier<Integer> currentTimeProvider;
    @NonNull
    private Storage<List<HistoryItem>> storage;
    /**
     * The two maps are kept by type, so a roller and a static campaign with the same id do not
     * replace each other. Each map holds one item per id.
     */
    private Map<String, HistoryItem> showedRollers = new HashMap<>();
    private Map<String, HistoryItem> showedCampaigns = new HashMap<>();

    private static HistoryManager create() {
        Context context = MRGService.getAppContext();
        Storage<List<HistoryItem>> storage = new HistoryStorage(context);
        Supplier<Integer> currentTimeProvider = new CurrentTimeProvider();
        return new HistoryManager(storage, currentTimeProvider);
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = HistoryManager.create();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private so that a storage and a clock can be passed in directly. restore must run
     * before pruning, because pruning works on the maps that restore fills.
     */
    HistoryManager(@NonNull final Storage<List<HistoryItem>> storage,
                   @NonNull final Supplier<Integer> currentTimeProvider) {
        this.storage = storage;
        this.currentTimeProvider = currentTimeProvider;
        restore();
        removeOutdatedHistoryItems();
    }

    private void removeOutdatedHistoryItems() {
        final long now = currentTimeProvider.get();

        // Iterates over a copy of the values, because removing from a HashMap while iterating its
        // live view throws ConcurrentModificationException.
        final ArrayList<HistoryItem> rollerAdverts = new ArrayList<>(showedRollers.values());
        for (HistoryItem advert : rollerAdverts) {
            if (advert.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= now) {
                showedRollers.remove(advert.campaignId);
            }
        }

        final ArrayList<HistoryItem> campaignAdverts = new ArrayList<>(showedCampaigns.values());
        for (HistoryItem advert : campaignAdverts) {
            if (advert.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= now) {
                showedCampaigns.remove(advert.campaignId);
            }
        }
    }

    private void restore() {
        List<HistoryItem> rawAdverts = storage.read();
        for (HistoryItem advert : rawAdverts) {
            // Any type other than ROLLER goes to the campaign map, including items that defaulted
            // to STATIC on load. A later item with the same id replaces an earlier one.
            if (advert.campaignType != HistoryItem.CampaignType.ROLLER) {
                showedCampaigns.put(advert.campaignId, advert);
            } else {
                showedRollers.put(advert.campaignId, advert);
            }
        }
    }

    @NonNull
    public synchronized List<HistoryItem> getShowedAdverts() {
        removeOutdatedHistoryItems();
        final List<HistoryItem> historyItems = new ArrayList<>(showedCampaigns.values());
        historyItems.addAll(showedRollers.values());
        return historyItems;
    }

    public synchronized void saveCampaign(@NonNull Campaign campaign) {
        saveCampaign(campaign.getId());
    }

    /**
     * Replaces any earlier item for this id with one stamped now, then writes the pruned combined
     * list. The nested synchronized call to getShowedAdverts works because Java locks are
     * reentrant.
     */
    public synchronized void saveRoller(@NonNull final String rollerId) {
        final HistoryItem advert = HistoryItem.create(rollerId, HistoryItem.CampaignType.ROLLER, currentTimeProvider.get());
        showedRollers.remove(rollerId);
        showedRollers.put(rollerId, advert);
        storage.write(getShowedAdverts());
    }

    /**
     * Reached only through the synchronized public overload, so it runs under the instance lock.
     */
    private void saveCampaign(@NonNull final String campaignId) {
        final HistoryItem advert = HistoryItem.create(campaignId, HistoryItem.CampaignType.STATIC, currentTimeProvider.get());
        showedCampaigns.remove(campaignId);
        showedCampaigns.put(campaignId, advert);
        storage.write(getShowedAdverts());
    }
}
