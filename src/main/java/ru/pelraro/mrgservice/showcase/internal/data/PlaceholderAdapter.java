/*
 * Supplies a RecyclerView with exactly three items, each showing a rounded placeholder drawable
 * where a banner would go. Item width is worked out once, from the first parent seen in
 * onCreateViewHolder, and reused for every later view holder, while each item fills the parent's
 * height. On Android P and newer the placeholder is a ShadowBitmapDrawable with rounded corners.
 * On older versions the view gets an elevation and a corner-shaped background instead.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.common.ClickableRecyclerAdapter;
import ru.pelraro.mrgservice.showcase.internal.ui.graphics.ShadowBitmapDrawable;
import ru.pelraro.mrgservice.showcase.internal.ui.graphics.ShadowBitmapDrawableFactory;
import ru.pelraro.mrgservice.showcase.internal.ui.showcase.BannerViewHolder;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PlaceholderAdapter extends ClickableRecyclerAdapter<BannerViewHolder>
{
    private static final int MAX_PLACEHOLDERS = 3;

    protected int bitmapWidth;
    protected int bitmapHeight;

    private boolean hasInitParentDimensions = false;
    private int maxBannerWidth = 0;

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The flag makes the width a one-time calculation, so later parents of a different size
        // still get the first width. Landscape multiplies the height by the ratio and portrait
        // divides by it. With height 400 and ratio 0.75, landscape gives 300 and portrait gives
        // 533, because the cast drops the .33.
        if (!hasInitParentDimensions)
        {
            hasInitParentDimensions = true;

            final Context context = parent.getContext();
            // A square parent counts as portrait.
            final boolean isPort = parent.getHeight() >= parent.getWidth();
            float maxBannerWidthRatio;
            if (!isPort)
            {
                maxBannerWidthRatio = ResourcesCompat.getFloat(context.getResources(), R.dimen.mrgs_showcase_banner_max_width_ratio);
                maxBannerWidth = (int)(parent.getHeight() * maxBannerWidthRatio);
            }
            else
            {
                maxBannerWidthRatio = ResourcesCompat.getFloat(context.getResources(), R.dimen.mrgs_showcase_banner_max_width_ratio);
                maxBannerWidth = (int)(parent.getHeight() / maxBannerWidthRatio);
            }
        }

        // Set on every creation and visible to subclasses. The height follows the current parent,
        // but the width keeps the first calculated value.
        bitmapWidth = maxBannerWidth;
        bitmapHeight = parent.getHeight();

        final BannerViewHolder viewHolder = new BannerViewHolder(parent);
        viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(maxBannerWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        final Context context = holder.itemView.getContext();
        final Resources resources = context.getResources();
        final float radius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius);

        // Below P the shadow comes from view elevation set to the shadow-radius dimension, not
        // from the drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            ShadowBitmapDrawable cornerDrawable = ShadowBitmapDrawableFactory.create(resources, null, R.drawable.mrgs_banner_placeholder);
            cornerDrawable.setCornerRadius(radius);
            holder.bannerView.setImageDrawable(cornerDrawable);
        }
        else
        {
            float localRadius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius);
            ViewCompat.setElevation(holder.bannerView, localRadius);
            holder.bannerView.setBackgroundResource(R.drawable.mrgs_banner_placeholder_corner);
        }
    }

    @Override
    public int getItemCount()
    {
        return MAX_PLACEHOLDERS;
    }
}
