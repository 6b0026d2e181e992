/*
 * Sizes a horizontally scrolling banner list so that one banner, scaled by a width-to-height ratio
 * read from resources, fits in the width the parent offers, together with its edge offsets. When
 * it would not fit, onMeasure lowers the height spec before the normal RecyclerView measurement
 * runs. Orientation is judged from the spec sizes alone.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.mrgservice.showcase.R;

public class BannerRecyclerView extends RecyclerView {

    public BannerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resource-driven sizing is skipped in the layout editor, which gets the default
        // measurement.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Sizes are read whatever the spec mode is.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        Context context = getContext();
        int offsetMin = context.getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_bounds_offset_min);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_carousel_spacing);
        float ratio = ResourcesCompat.getFloat(context.getResources(), R.dimen.mrgs_showcase_banner_max_width_ratio);
        // A wider-than-tall area takes the landscape branch; equal sizes count as portrait.
        boolean isLandscape = measuredWidth > measuredHeight;
        int finalWidthMeasureSpec = widthMeasureSpec;
        int finalHeightMeasureSpec = heightMeasureSpec;

        if (isLandscape) {
            int width = measuredHeight;
            // Example: width 900, height 600, ratio 1.5, offsetMin 20 gives maxSize 600 * 1.5 + 40
            // = 940, which is at least 900, so the height becomes (900 - 40) / 1.5 = 573.
            int maxSize = (int) (width * ratio) + offsetMin * 2;

            // Shrink the height only when the banner does not fit into the available width
            if (maxSize >= measuredWidth) {
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int height = (int) ((measuredWidth - offsetMin * 2) / ratio);
                // The original mode is kept, so an EXACTLY or AT_MOST constraint still applies to
                // the reduced height.
                finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

                setMeasuredDimension(measuredWidth, height);
            }
        } else {
            int width = measuredWidth;
            int height = measuredHeight;
            // Example: width 1000, height 1500, ratio 1.5, offsetMin 20, spacing 10 gives 1000 +
            // 40 + 20 = 1060, which is at least 1000, so the new height is (1000 - 60) * 1.5 =
            // 1410.
            int maxSize = (int) (height / ratio) + offsetMin * 2 + spacing * 2;

            if (maxSize >= width) {
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int newHeight = (int) ((width - offsetMin * 2 - spacing * 2) * ratio);
                finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, heightMode);

                setMeasuredDimension(measuredWidth, newHeight);
            }
        }

        // Both branches end here, so RecyclerView's own measurement always runs with the possibly
        // reduced height spec.
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec);
    }

}
