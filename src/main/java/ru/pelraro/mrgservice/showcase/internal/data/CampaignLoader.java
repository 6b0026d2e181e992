/*
 * Downloads campaign images into per-campaign folders under a cache directory, with one task per
 * campaign id on a three-thread pool, and reports success or failure to a listener. loadCampaign
 * validates a campaign and starts its task, and preLoadContent does this at low quality for the
 * first campaigns. The FileLoader callbacks remove the task entry before forwarding the result.
 * exists checks for low-quality files on disk, and removeContent deletes a campaign folder.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CampaignLoader implements FileLoader.FileLoadingDelegate {
    /**
     * Caps both preloading and the exists check to the first three campaigns of a collection.
     */
    private static final int MAX_PRELOAD_CAMPAIGNS = 3;

    public interface CampaignLoaderListener {
        void onContentLoaded(@NonNull String campaignId);

        void onContentLoadingFailed(@NonNull String campaignId, @NonNull FileLoader.LoadingStatus result);
    }

    private final Executor executor = Executors.newFixedThreadPool(3);
    /**
     * Running tasks keyed by campaign id. While a task is tracked, any further request for that
     * id, even at another quality, is ignored until the callback removes the entry.
     */
    private final TreeMap<String, FileLoader.LoadingTask> _tasks = new TreeMap<>();
    private final CampaignLoaderListener _delegate;
    /**
     * Set by a successful load or an empty preload; cleared when a new load starts or a file is
     * deleted. isContentAvailable also requires that no task is tracked.
     */
    private boolean _contentLoaded;

    public CampaignLoader(CampaignLoaderListener listener) {
        this._delegate = listener;
    }

    private void loadStaticCampaign(@NonNull Campaign campaign, @NonNull File cacheDir, @NonNull AdsImageUtils.QUALITY quality) {
        MRGSLog.function();

        final String imageName = AdsImageUtils.getImageName(campaign, quality);
        final File campaignFolder = new File(cacheDir, campaign.getId());
        campaignFolder.mkdirs();

        final ArrayList<FileLoader.Job> jobs = new ArrayList<>();

        if (imageName != null) {
            final SuitableImage url = AdsImageUtils.getSuitableImage(campaign, quality);
            jobs.add(new FileLoader.Job(url.url, new File(campaignFolder, imageName), url.hash));
        }

        final FileLoader.LoadingTask task = new FileLoader.LoadingTask(campaign.getId(), jobs, this);

        // The task is created before this check but is executed only when no task for the id is
        // running; otherwise it is discarded.
        if (!_tasks.containsKey(campaign.getId())) {
            _tasks.put(campaign.getId(), task);
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Returns true for an empty list. The non-short-circuit &= still checks each of the first
     * three campaigns, and the result is false if any of them lacks its low-quality file.
     */
    public boolean exists(RollerAds data, File assetsFolder) {
        if (data == null || assetsFolder == null) {
            return false;
        }
        boolean result = true;
        final List<Campaign> campaigns = data.getCampaigns();
        for (Campaign campaign : campaigns.subList(0, Math.min(campaigns.size(), MAX_PRELOAD_CAMPAIGNS))) {
            result &= exists(campaign, assetsFolder);
        }
        return result;

    }

    public boolean isContentAvailable() {
        return _contentLoaded && _tasks.size() == 0;
    }

    /**
     * An invalid campaign fails synchronously on the caller's thread with INVALID_REQUEST, before
     * any folder or task is created.
     */
    public void loadCampaign(@NonNull Campaign campaign, @NonNull File cacheDir, @NonNull AdsImageUtils.QUALITY quality) {
        _contentLoaded = false;
        if (!AdsImageUtils.isValid(campaign, quality)) {
            _contentLoaded = false;
            _delegate.onContentLoadingFailed(campaign.getId(), FileLoader.LoadingStatus.INVALID_REQUEST);
            return;
        }

        loadStaticCampaign(campaign, cacheDir, quality);
    }

    @Override
    public void onContentLoaded(String campaignId) {
        _contentLoaded = true;
        _tasks.remove(campaignId);
        _delegate.onContentLoaded(campaignId);
    }

    @Override
    public void onContentLoadingFailed(String campaignId, FileLoader.LoadingStatus result) {
        _tasks.remove(campaignId);
        _delegate.onContentLoadingFailed(campaignId, result);
    }

    /**
     * An empty list reports success at once with an empty id, which matches no campaign when a
     * listener searches by id.
     */
    public void preLoadContent(@NonNull RollerAds campaignCollection, @NonNull File cacheDir) {
        final List<Campaign> campaigns = campaignCollection.getCampaigns();

        if (campaigns.isEmpty()) {
            _contentLoaded = true;
            _delegate.onContentLoaded("");
        } else {
            for (Campaign campaign : campaigns.subList(0, Math.min(campaigns.size(), MAX_PRELOAD_CAMPAIGNS))) {
                loadCampaign(campaign, cacheDir, AdsImageUtils.QUALITY.LOW);
            }
        }
    }

    /**
     * Deletes the files directly inside the campaign folder, then the folder itself. Subfolders
     * are not descended into; if one remains, the final folder delete fails, and the log reports
     * that failure.
     */
    public void removeContent(@NonNull Campaign campaign, @NonNull File cacheDir) {
        final File file = new File(AdsImageUtils.getCampaignFolder(campaign, cacheDir));
        if (!file.exists() || !file.isDirectory()) {
            MRGSLog.error("CampaignLoader Can not delete content. No file at path " + file.getAbsolutePath());
            return;
        }

        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.exists() || !child.delete()) {
                    MRGSLog.vp("CampaignLoader con not deleted at path " + child.getAbsolutePath());
                    continue;
                }
                // Cleared only when at least one file was actually deleted.
                _contentLoaded = false;
                MRGSLog.vp("CampaignLoader content deleted at path " + child.getAbsolutePath());
            }
        }

        boolean result = file.delete();
        MRGSLog.vp("CampaignLoader delete content(id: " + campaign.getId() + ") success: " + result);
    }

    private boolean exists(@NonNull Campaign campaign, @NonNull File assetsFolder) {
        final File campaignFolder = new File(assetsFolder, campaign.getId());
        if (!campaignFolder.exists()) {
            return false;
        }

        final String imageName = AdsImageUtils.getImageName(campaign, AdsImageUtils.QUALITY.LOW);
        return imageName != null && new File(campaignFolder, imageName).exists();

    }
}
