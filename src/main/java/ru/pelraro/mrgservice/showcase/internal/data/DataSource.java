/*
 * Supplies banner images for list positions from a RollerAds campaign list, a disk cache directory
 * and an in-memory LRU cache of up to ten decoded bitmaps keyed by file path. getBitmap answers at
 * once with the best bitmap already in memory. As a side effect it starts a disk decode or a
 * network download through CampaignLoader. Their callbacks cache the bitmap, remove campaigns
 * whose files fail, and tell the SourceUpdateListener which position changed or failed, so the
 * caller rebinds and asks again.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.collection.LruCache;
import androidx.collection.SparseArrayCompat;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;
import ru.pelraro.mrgservice.showcase.internal.utils.BitmapLoaderUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DataSource implements BitmapLoaderUtils.BitmapLoaderListener,
        CampaignLoader.CampaignLoaderListener {

    private static final String TAG = "DataSource";

    interface SourceUpdateListener {
        void onItemChanged(int index);

        void onItemFailed(Campaign campaign, String reason);

        void onProgress(int index, int progress);
    }

    private final Executor executor = Executors.newFixedThreadPool(3);
    /**
     * Pending decodes keyed by absolute file path, so repeated binds of the same file start only
     * one decode. Entries are removed on completion or in onStop.
     */
    private final HashMap<String, BitmapLoaderUtils.BitmapLoaderTask> tasks = new HashMap<>();
    private final LruCache<String, Bitmap> images = new LruCache<>(10);
    private final RollerAds slider;
    private final File cacheDir;
    private final CampaignLoader campaignLoader;
    /**
     * Last reported progress per position, written only in onLoadProgress.
     */
    private final SparseArrayCompat<Integer> _status;

    private SourceUpdateListener _listener;

    public DataSource(RollerAds slider, File cacheDir) {
        this.campaignLoader = new CampaignLoader(this);
        this.slider = slider;
        this.cacheDir = cacheDir;
        _status = new SparseArrayCompat<>(this.slider.getCampaignsSize());
    }

    private void loadImageFromStorage(@NonNull File file, int width, int height, int index) {
        if (tasks.get(file.getAbsolutePath()) == null) {
            final BitmapLoaderUtils.BitmapLoaderTask task = BitmapLoaderUtils.with(file, width, height, index);
            tasks.put(file.getAbsolutePath(), task);
            task.load(executor, this);
        }
    }

    /**
     * Fallback while the high-quality file decodes. Returns the low-quality bitmap only if it is
     * already in memory, without starting a decode for it.
     */
    @NonNull
    private Image lowQualityImage(@NonNull Campaign campaign) {
        final File lowFile = AdsImageUtils.getImageFile(campaign, cacheDir, AdsImageUtils.QUALITY.LOW);
        if (lowFile == null || !lowFile.exists()) {
            return Image.defaultImage();
        }
        final Bitmap lowQualityBitmap = images.get(lowFile.getAbsolutePath());
        return lowQualityBitmap != null ? Image.newImage(lowQualityBitmap, AdsImageUtils.QUALITY.LOW) : Image.defaultImage();
    }

    /**
     * Example for a campaign with only its low file on disk and nothing in memory. The high check
     * fails and the low file exists but is not decoded, so a low decode starts and the default
     * image is returned. The next bind finds the low bitmap, starts a high download and shows the
     * low image. Once the high file is on disk, a later bind decodes it and the bind after that
     * returns it.
     */
    @NonNull
    public Image getBitmap(int width, int height, int index) {
        final List<Campaign> campaigns = slider.getCampaigns();

        // A stale index can arrive after campaigns were removed, so positions past the end get the
        // default image instead of throwing.
        if (index >= campaigns.size()) {
            MRGSLog.vp(TAG+" trying to get bitmap at position: " + index + " but has only: " + campaigns.size());
            return Image.defaultImage();
        }

        final Campaign campaign = campaigns.get(index);
        final File hiFile = AdsImageUtils.getImageFile(campaign, cacheDir, AdsImageUtils.QUALITY.HIGH);

        if (hiFile != null && hiFile.exists()) {
            final Bitmap hiQualityBitmap = images.get(hiFile.getAbsolutePath());

            if (hiQualityBitmap != null) {
                return Image.newImage(hiQualityBitmap, AdsImageUtils.QUALITY.HIGH);
            } else {
                loadImageFromStorage(hiFile, width, height, index);
                return lowQualityImage(campaign);
            }
        } else {
            final File lowFile = AdsImageUtils.getImageFile(campaign, cacheDir, AdsImageUtils.QUALITY.LOW);
            if (lowFile != null && lowFile.exists()) {
                final Bitmap lowQualityBitmap = images.get(lowFile.getAbsolutePath());
                if (lowQualityBitmap != null) {
                    loadImageFromNetwork(campaign, AdsImageUtils.QUALITY.HIGH);
                    return Image.newImage(lowQualityBitmap, AdsImageUtils.QUALITY.LOW);
                } else {
                    loadImageFromStorage(lowFile, width, height, index);
                    return Image.defaultImage();
                }
            } else {
                loadImageFromNetwork(campaign, AdsImageUtils.QUALITY.LOW);
                return Image.defaultImage();
            }
        }
    }

    public int getSize() {
        return slider.getCampaignsSize();
    }

    public void loadImageFromNetwork(@NonNull Campaign campaign, @NonNull AdsImageUtils.QUALITY quality) {
        campaignLoader.loadCampaign(campaign, cacheDir, quality);
    }

    /**
     * A downloaded file is only on disk at this point. Notifying the item makes the adapter
     * rebind, and that getBitmap call starts the decode. An id not in the list, such as the empty
     * id from an empty preload, gives index -1.
     */
    @Override
    public void onContentLoaded(@NonNull String campaignId) {
        if (_listener != null) {
            int index = -1;
            final List<Campaign> campaigns = slider.getCampaigns();
            for (int i = 0; i < slider.getCampaignsSize(); i++) {
                if (campaignId.equals(campaigns.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            _listener.onItemChanged(index);
        }
    }

    @Override
    public void onContentLoadingFailed(@NonNull String campaignId, @NonNull FileLoader.LoadingStatus status) {
        MRGSLog.vp(TAG + " onContentLoadingFailed campaignId: " + campaignId + ", cause: " + status.name());
        if (_listener == null) {
            return;
        }
        // Only a broken file or an invalid link removes the campaign. Other statuses are just
        // logged, and the item keeps whatever image it already had.
        if (status == FileLoader.LoadingStatus.BROKEN_FILE || status == FileLoader.LoadingStatus.INVALID_LINK) {
            int index = -1;
            final List<Campaign> campaigns = slider.getCampaigns();
            for (int i = 0; i < slider.getCampaignsSize(); i++) {
                if (campaignId.equals(campaigns.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                Campaign campaign = slider.removeCampaign(index);
                _listener.onItemFailed(campaign, "cannot load file");
            }
        }
    }

    /**
     * Runs when a decode of a cached file ends. The bitmap is cached by path even if its campaign
     * has since been removed.
     */
    @Override
    public void onLoadComplete(@Nullable Bitmap bitmap, String path, int index, @NonNull String reason) {
        tasks.remove(path);
        if (bitmap != null) {
            images.put(path, bitmap);
        }
        if (_listener != null) {
            // The index was taken when the decode was asked for and shifts once an earlier campaign
            // is removed, so the campaign is found again by its folder, which is named by its id.
            final String campaignId = new File(path).getParentFile().getName();
            final List<Campaign> campaigns = slider.getCampaigns();
            index = -1;
            for (int i = 0; i < slider.getCampaignsSize(); i++) {
                if (campaignId.equals(campaigns.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            // кампания удаляется, только если она ещё в списке
            if (bitmap != null) {
                _listener.onItemChanged(index);
            } else if (index >= 0) {
                final Campaign campaign = slider.removeCampaign(index);
                _listener.onItemFailed(campaign, reason);
            }
        }
    }

    /**
     * index here is the position at request time and is not remapped, unlike in onLoadComplete.
     */
    @Override
    public void onLoadProgress(int index, int progress) {
        _status.put(index, progress);
        if (_listener != null) {
            _listener.onProgress(index, progress);
        }
    }

    public void onStart() {

    }

    /**
     * Clearing the map lets getBitmap request the same files again after a restart.
     */
    public void onStop() {
        for (BitmapLoaderUtils.BitmapLoaderTask task : tasks.values()) {
            task.cancel(false);
        }
        tasks.clear();
    }

    public void setDelegate(SourceUpdateListener listener) {
        this._listener = listener;
    }
}
