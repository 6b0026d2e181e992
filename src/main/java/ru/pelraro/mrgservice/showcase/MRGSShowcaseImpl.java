/*
 * Loads a showcase (a RollerAds with its campaigns), caches its files, tells registered delegates
 * and listeners about it, and shows it. loadContent either queues a request through
 * MRGSTransferManager or decides that the cached RollerAds is still fresh. processContentCheck and
 * onRequestFailure take the request's outcome. processContentCheck swaps in the new RollerAds,
 * drops cached files of campaigns that are gone, saves it, and has CampaignLoader preload files;
 * CampaignLoader then calls onContentLoaded or onContentLoadingFailed, which notify delegates on
 * the UI thread. The isDownloadRun flag blocks overlapping loads. The count of new content
 * compares recipient ids with the last shown RollerAds. showContent registers a local broadcast
 * receiver and starts ShowcaseActivity.
 */
package ru.pelraro.mrgservice.showcase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSIntegrationCheck;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.data.CampaignLoader;
import ru.pelraro.mrgservice.showcase.internal.data.FileLoader;
import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;
import ru.pelraro.mrgservice.showcase.internal.data.storage.ShowcaseStorage;
import ru.pelraro.mrgservice.showcase.internal.history.HistoryManager;
import ru.pelraro.mrgservice.showcase.internal.history.WatchHistory;
import ru.pelraro.mrgservice.showcase.internal.metrics.AdsMetrics;
import ru.pelraro.mrgservice.showcase.internal.requests.RollerAdsRequest;
import ru.pelraro.mrgservice.showcase.internal.requests.RollerAdsTestRequest;
import ru.pelraro.mrgservice.showcase.internal.ui.showcase.ShowcaseActivity;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;
import ru.pelraro.mrgservice.showcase.internal.utils.FileUtils;
import ru.pelraro.mrgservice.showcase.internal.utils.UserAgentUtils;

/**
 * Shared state is changed from callbacks and public calls without locking; callbacks that touch
 * delegates or listeners are posted to the UI thread.
 */
public class MRGSShowcaseImpl extends MRGSShowcase implements CampaignLoader.CampaignLoaderListener {
    /**
     * Six hours, 21,600,000 ms; loadContentIfNeed asks again once the stored timestamp is at least
     * this old.
     */
    private static final long ADS_UPDATE_TIMEOUT = TimeUnit.HOURS.toMillis(6);
    /**
     * Delegates waiting for a load result; addLoadDelegate skips duplicates, and the notify
     * methods loop over a copy so a delegate may remove itself during its callback.
     */
    private final List<LoadDelegate> loadDelegates = new ArrayList<>();
    /**
     * Set when new content was counted while no listener was set; setNewContentListener delivers
     * it later and clears it.
     */
    private boolean hasNewContent;
    /**
     * While true, loadContent returns at once; it is cleared on a request failure, on a processed
     * response, or when cached content is still fresh.
     */
    private boolean isDownloadRun = false;
    @Nullable
    private OnNewContentListener newContentListener;
    @Nullable
    private OnShowListener showListener;
    private int newContents = 0;
    /**
     * Set by loadContent from its argument and kept until the next loadContent call; while true,
     * notifyHasNewContent reports nothing.
     */
    private boolean isForceDownloading = false;
    /**
     * -1 means no test id; any id of zero or more makes loads use the test request and forces a
     * reload when the cached RollerAds has a different id.
     */
    private int testRollerAdsId = -1;
    private boolean isDebugModeEnabled = false;
    /**
     * Registered by showContent, and it unregisters itself after any broadcast it gets, so each
     * registration handles one show completion.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            // Only the show-completed action reports metrics and the listener; any other action
            // still reaches the unregister below.
            if (intent.getAction() != null && ACTION_SHOW_COMPLETED.equals(intent.getAction())) {
                if (rollerAds != null) {
                    AdsMetrics.appWasClosed(rollerAds.getId());
                }
                if (showListener != null) {
                    showListener.onShowFinished();
                }
            }
            unRegisterReceiver();
        }
    };
    private final CampaignLoader loader;
    private final ShowcaseStorage storage;
    @NonNull
    private final Context context;
    @Nullable
    private RollerAds rollerAds;

    /**
     * updateStorage runs before the last loaded RollerAds is read back; rollerAds stays null if
     * nothing was stored.
     */
    MRGSShowcaseImpl(@NonNull Context context) {
        this.context = context;
        storage = new ShowcaseStorage(context);
        storage.updateStorage();
        rollerAds = storage.readLastLoadedRollerAds();
        loader = new CampaignLoader(this);
    }

    /**
     * Must run before this.rollerAds is replaced. With a different id, the whole old slider is
     * dropped. With the same id, only campaigns that are gone lose their files: old {a,b,c} and
     * new {b,c,d} deletes a.
     */
    private void clearCacheIfNeed(@NonNull RollerAds rollerAds, @Nullable RollerAds oldRollerAds) {
        if (oldRollerAds == null) {
            return;
        }

        if (!oldRollerAds.getId().equals(rollerAds.getId())) {
            // sliderComplete works on the field, which still holds the old RollerAds here, then
            // sets it to null; processSlider sets it again right after.
            storage.clearLastLoadedRollerAds();
            sliderComplete();
            return;
        }

        Set<String> newCampaignIds = new HashSet<>();
        for (Campaign newCampaign : rollerAds.getCampaigns()) {
            newCampaignIds.add(newCampaign.getId());
        }

        List<Campaign> toDeleteCampaigns = new ArrayList<>();
        for (Campaign oldCampaign : oldRollerAds.getCampaigns()) {
            if (!newCampaignIds.contains(oldCampaign.getId())) {
                toDeleteCampaigns.add(oldCampaign);
            }
        }

        for (Campaign campaign : toDeleteCampaigns) {
            deleteCampaignResources(campaign);
        }
    }

    private void deleteCampaignResources(@NonNull Campaign campaign) {
        if (context != null) {
            File cacheDir = AdsImageUtils.getCacheDir(context);
            loader.removeContent(campaign, cacheDir);
        }
    }

    private void deleteSliderResources(@NonNull RollerAds rollerAds) {
        for (Campaign campaign : rollerAds.getCampaigns()) {
            deleteCampaignResources(campaign);
        }
    }

    /**
     * Both requests carry the watch history of shown adverts; the normal request also carries the
     * user agent, or an empty string when none is available.
     */
    private void loadContentForce() {
        WatchHistory history = WatchHistory.from(HistoryManager.getInstance().getShowedAdverts());
        if (testRollerAdsId > -1) {
            MRGSLog.vp(TAG + " loadContent with campaignId: " + testRollerAdsId);
            MRGSTransferManager.addToSendingBuffer(RollerAdsTestRequest.newRequest(testRollerAdsId, history));
        } else {
            MRGSLog.vp(TAG + " loadContent");
            String userAgent = UserAgentUtils.getUserAgent(context).orElse("");
            MRGSTransferManager.addToSendingBuffer(RollerAdsRequest.newRequest(userAgent, history));
        }
    }

    private void loadContentIfNeed(@NonNull RollerAds rollerAds) {
        // Ids are compared as strings: test id 42 against a cached id "17" forces a new request.
        if (testRollerAdsId > -1 && !String.valueOf(testRollerAdsId).equals(rollerAds.getId())) {
            loadContentForce();
            return;
        }

        long timestamp = storage.readTimestamp();
        // Example: a timestamp seven hours old gives 25,200,000 ms, which is at least 21,600,000,
        // so a new request is sent.
        long pastTime = System.currentTimeMillis() - timestamp;
        if (pastTime >= ADS_UPDATE_TIMEOUT) {
            loadContentForce();
            return;
        }

        MRGSLog.vp(TAG + " content already loaded");
        // No request is pending, so later loadContent calls must not be blocked.
        isDownloadRun = false;

        // Only waiting delegates need a result: ready content is reported at once, otherwise
        // preloading ends in onContentLoaded or onContentLoadingFailed.
        if (loadDelegates.size() > 0) {
            if (canShowContent()) {
                notifyLoadDelegateSuccess(rollerAds);
            } else {
                File cacheDir = AdsImageUtils.getCacheDir(context);
                loader.preLoadContent(rollerAds, cacheDir);
            }
        }
        notifyHasNewContent();
    }

    private void notifyHasNewContent() {
        if (isForceDownloading) {
            return;
        }

        if (rollerAds == null) {
            return;
        }

        // Compares with the shown version stored under the same id, so content the user has
        // already seen is not counted again.
        RollerAds oldRollerAds = storage.readShowedRollerAds(rollerAds.getId());
        newContents = compareContent(rollerAds, oldRollerAds);

        if (newContents > 0) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    // newContents is read when the runnable runs, so a later count can replace the
                    // one computed here.
                    if (newContentListener != null) {
                        newContentListener.onNewContent(newContents);
                    } else {
                        hasNewContent = true;
                    }
                }
            });
        }
    }

    private void notifyLoadDelegateError() {
        List<LoadDelegate> delegates = new ArrayList<>(loadDelegates);

        for (LoadDelegate loadDelegate : delegates) {
            loadDelegate.onAdvertisingLoadingError();
        }
    }

    private void notifyLoadDelegateSuccess(@NonNull RollerAds rollerAds) {
        List<LoadDelegate> delegates = new ArrayList<>(loadDelegates);

        for (LoadDelegate loadDelegate : delegates) {
            loadDelegate.onAdvertisingLoaded(rollerAds);
        }
    }

    /**
     * clearCacheIfNeed must see the previous field value before it is overwritten, or stale
     * campaign files would never be deleted.
     */
    private void processSlider(@NonNull RollerAds rollerAds) {
        clearCacheIfNeed(rollerAds, this.rollerAds);

        this.rollerAds = rollerAds;
        MRGSLog.vp(TAG + " processContent for slider id: " + rollerAds.getId());

        storage.saveLastLoadedRollerAds(rollerAds);

        if (context != null) {
            File cacheDir = AdsImageUtils.getCacheDir(context);
            loader.preLoadContent(rollerAds, cacheDir);
        }
    }

    private void registerReceiver() {
        if (context != null) {
            // Unregistering first keeps repeated showContent calls from registering the receiver
            // twice.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

            IntentFilter intentFilter = new IntentFilter(ACTION_SHOW_COMPLETED);
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void sliderComplete() {
        MRGSLog.function();
        if (rollerAds != null) {
            MRGSLog.vp(TAG + " sliderComplete id: " + rollerAds.getId());
            deleteSliderResources(rollerAds);
            rollerAds = null;
        }
    }

    private void unRegisterReceiver() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
    }

    public void addLoadDelegate(@NonNull LoadDelegate loadDelegate) {
        if (!loadDelegates.contains(loadDelegate)) {
            loadDelegates.add(loadDelegate);
        }
    }

    /**
     * Returns true only when the loader reports content, a RollerAds is held, and its files exist
     * in the cache dir; if the files are incomplete, the slider's files are deleted so a later
     * preload starts over.
     */
    @Override
    public boolean canShowContent() {
        MRGSLog.function();
        if (context == null) {
            return false;
        }

        if (loader.isContentAvailable() && rollerAds != null) {
            File cacheDir = AdsImageUtils.getCacheDir(context);
            if (loader.exists(rollerAds, cacheDir)) {
                return true;
            } else {
                deleteSliderResources(rollerAds);
            }
        }

        return false;
    }

    @Override
    public void clearCache() {
        File cacheDir = AdsImageUtils.getCacheDir(context);
        FileUtils.deleteDirectory(cacheDir);
    }

    @Override
    public void clearLoadedData() {
        // Also drops the test id, the in-memory RollerAds, the stored data and the whole cache
        // directory, so the next loadContent sends a fresh normal request.
        testRollerAdsId = -1;
        rollerAds = null;
        storage.reset();
        clearCache();
    }

    @VisibleForTesting
    int compareContent(@NonNull RollerAds newRollerAds, @Nullable RollerAds oldRollerAds) {
        Set<Integer> newRecipientIds = new HashSet<>();
        for (Campaign newCampaign : newRollerAds.getCampaigns()) {
            newRecipientIds.add(newCampaign.getRecipientId());
        }

        if (oldRollerAds == null) {
            return newRecipientIds.size();
        }

        if (!newRollerAds.getId().equals(oldRollerAds.getId())) {
            return newRecipientIds.size();
        }

        // Only the keys are used; the stored campaigns are not read.
        Map<Integer, Campaign> oldRecipientsIds = new TreeMap<>();
        for (Campaign oldCampaign : oldRollerAds.getCampaigns()) {
            oldRecipientsIds.put(oldCampaign.getRecipientId(), oldCampaign);
        }

        int newContents = 0;
        for (Integer newRecipientId : newRecipientIds) {
            if (!oldRecipientsIds.containsKey(newRecipientId)) {
                newContents++;
            }
        }

        return newContents;
    }

    public boolean isDebugModeEnabled() {
        return isDebugModeEnabled;
    }

    /**
     * Command to start downloading data for promo.
     * <p>
     * Unless forced, it checks that since the last successful download has left a certain amount of time.
     * And then it sends a request.
     */
    public void loadContent(boolean forceLoad) {
        MRGSLog.function();
        MRGSIntegrationCheck.getInstance().showcaseLoadContentCalled();
        if (isDownloadRun) {
            return;
        }

        isDownloadRun = true;
        isForceDownloading = forceLoad;

        // With nothing cached, or when forced, a request is always sent; otherwise freshness
        // decides.
        if (rollerAds == null || forceLoad) {
            loadContentForce();
        } else {
            loadContentIfNeed(rollerAds);
        }
    }

    @Override
    public void onContentLoaded(@NonNull String campaignId) {
        MRGSLog.vp(TAG + " content loaded");
        if (rollerAds != null && loader.isContentAvailable()) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadDelegates.size() > 0) {
                        storage.saveShowedRollerAds(rollerAds);
                        notifyLoadDelegateSuccess(rollerAds);
                    }
                }
            });
        }
    }

    @Override
    public void onContentLoadingFailed(@NonNull String campaignId, @NonNull FileLoader.LoadingStatus status) {
        MRGSLog.error(TAG + " can not load content " + status);

        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadDelegateError();
            }
        });
    }

    public void onRequestFailure(MRGSMap response, String error, MRGSMap request) {
        MRGSLog.vp(TAG + " onRequestFailure, cause: " + error);
        // Clearing the flag lets a later loadContent retry.
        isDownloadRun = false;
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadDelegateError();
            }
        });
    }

    public void processContentCheck(@NonNull MRGSMap response) {
        // The RollerAds is processed before counting, so notifyHasNewContent works on the new
        // data.
        isDownloadRun = false;
        processSlider(RollerAds.fromMRGSMap(response));
        notifyHasNewContent();
    }

    public void removeLoadDelegate(@NonNull LoadDelegate loadDelegate) {
        loadDelegates.remove(loadDelegate);
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        isDebugModeEnabled = debugModeEnabled;
    }

    @Override
    public void setNewContentListener(@Nullable OnNewContentListener newContentListener) {
        this.newContentListener = newContentListener;
        // A count that arrived with no listener set is sent at once on the caller's thread, and
        // only once.
        if (hasNewContent && newContentListener != null) {
            newContentListener.onNewContent(newContents);
            hasNewContent = false;
        }
    }

    @Override
    public void setShowListener(@Nullable OnShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void showContent() {
        MRGSLog.function();
        // The receiver is registered even when there is no current activity, in which case nothing
        // is shown.
        registerReceiver();

        Activity activity = MRGService.instance().getCurrentActivity();
        if (activity != null) {
            showContent(activity);
        }
    }

    /**
     * Command to show RollerAds with requested id.
     * <p>
     * The id is kept for following loads until clearLoadedData() is called.
     */
    public void showContent(int campaignId) {
        // The test id stays in place for later loads; this call shows the content already held,
        // not content for the new id.
        testRollerAdsId = campaignId;
        showContent();
    }

    private void showContent(@NonNull Activity activity) {
        // Saving the held RollerAds, which may be null, as shown resets the new-content count that
        // compareContent will work out next time.
        storage.saveShowedRollerAds(rollerAds);
        MRGSIntegrationCheck.getInstance().showcaseShowContentCalled();
        ShowcaseActivity.start(activity);
    }

    /**
     * Unlike the main constructor, this one does not call updateStorage before reading the last
     * loaded RollerAds.
     */
    @VisibleForTesting
    MRGSShowcaseImpl(
            @NonNull Context context,
            @NonNull ShowcaseStorage storage,
            @NonNull CampaignLoader loader) {
        this.context = context;
        this.storage = storage;
        rollerAds = storage.readLastLoadedRollerAds();
        this.loader = loader;
    }

    /**
     * Receives the result of a load: the RollerAds on success, or a bare error; both are sent on
     * the UI thread.
     */
    public interface LoadDelegate {
        void onAdvertisingLoaded(@NonNull RollerAds rollerAds);

        void onAdvertisingLoadingError();
    }
}
