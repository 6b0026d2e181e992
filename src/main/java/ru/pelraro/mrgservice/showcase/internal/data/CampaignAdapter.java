/*
 * Binds campaign banners into the showcase list. Item counts and images come from a DataSource,
 * and the adapter registers itself as that source's listener so that its load, progress and
 * failure events become RecyclerView notifications. Binding picks a drawable by API level. onStart
 * and onStop attach and detach the listener around the source's own lifecycle calls.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.metrics.AdsEvents;
import ru.pelraro.mrgservice.showcase.internal.ui.graphics.ShadowBitmapDrawable;
import ru.pelraro.mrgservice.showcase.internal.ui.graphics.ShadowBitmapDrawableFactory;
import ru.pelraro.mrgservice.showcase.internal.ui.showcase.BannerViewHolder;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CampaignAdapter extends PlaceholderAdapter implements DataSource.SourceUpdateListener {

    private final boolean isDebugMode;
    private final DataSource dataSource;
    private final Context context;

    /**
     * The listener is set here and again in onStart, so events reach the adapter even before
     * onStart is first called.
     */
    public CampaignAdapter(@NonNull Context context,
                           @NonNull DataSource dataSource,
                           boolean isDebugMode) {
        this.context = context;
        this.dataSource = dataSource;
        this.dataSource.setDelegate(this);
        this.isDebugMode = isDebugMode;
    }

    /**
     * Labels where a bound image came from, for the debug overlay. Any quality other than LOW, not
     * only HIGH, is reported as hq cache.
     */
    @NonNull
    private String resolutionText(@NonNull Image image) {
        if (image.quality == null) {
            return "Default";
        } else if (image.quality == AdsImageUtils.QUALITY.LOW) {
            return "lq cache";
        } else {
            return "hq cache";
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getSize();
    }

    @Override
    public void onItemChanged(int index) {
        notifyItemChanged(index);
    }

    /**
     * Both DataSource call sites remove the campaign before calling this, so positions shift and a
     * full data-set change is sent. A null campaign still refreshes the list but sends no failure
     * event.
     */
    @Override
    public void onItemFailed(Campaign campaign, String reason) {
        if (campaign != null) {
            new AdsEvents(campaign).sendCampaignFailed(reason);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(int index, int progress) {
        notifyItemChanged(index);
    }

    public void onStart() {
        dataSource.setDelegate(this);
        dataSource.onStart();
    }

    /**
     * Stops the source first, which cancels its pending decodes, then detaches the listener so
     * later callbacks are dropped.
     */
    public void onStop() {
        dataSource.onStop();
        dataSource.setDelegate(null);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // bitmapWidth and bitmapHeight are inherited. getBitmap may return a default image at once
        // and start a load; its completion notifies the item, which is then rebound with the real
        // bitmap.
        final Image image = dataSource.getBitmap(bitmapWidth, bitmapHeight, position);
        Resources resources = context.getResources();
        float cornerRadius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius);

        // On P and above, the bitmap, possibly null, goes to the shadow drawable together with a
        // placeholder resource. Below P, view elevation supplies the shadow and a null bitmap is
        // handled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ShadowBitmapDrawable shadowBitmapDrawable = ShadowBitmapDrawableFactory.create(resources, image.bitmap,
                    R.drawable.mrgs_banner_placeholder);
            shadowBitmapDrawable.setCornerRadius(cornerRadius);
            holder.bannerView.setImageDrawable(shadowBitmapDrawable);
        } else {
            ViewCompat.setElevation(holder.bannerView,
                    resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius));
            if (image.bitmap != null ) {
                final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory
                        .create(context.getResources(), image.bitmap);
                drawable.setCornerRadius(cornerRadius);
                holder.bannerView.setImageDrawable(drawable);
            } else {
                holder.bannerView.setBackgroundResource(R.drawable.mrgs_banner_placeholder_corner);
            }
        }
        if (isDebugMode) {
            holder.setResolution(resolutionText(image));
        }
    }
}
