/*
 * Draws a rounded, shadowed bar whose left edge slides across the view in proportion to a scroll
 * fraction in [0, 1]. Colours and sizes are read once from style attributes in the constructor.
 * attachToRecyclerView passes the RecyclerView and this view to a RecyclerViewOffsetObservable and
 * keeps a runnable so that reattach can repeat the attachment later. The count, position and
 * offset are set through setItemCount, setCurrentPosition and onPageScrolled. onDraw draws nothing
 * until at least MIN_REQUIRED_ITEMS items are known.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.mrgservice.showcase.R;

/**
 * Class that provides support for showing a scrollbar for RecyclerView.
 * The scrollbar is drawn with a shadow layer.
 */
public class MRGSScrollBarView extends View {

    private static final int MIN_REQUIRED_ITEMS = 2;

    @ColorInt
    private final int scrollBarColour;
    private final int scrollBarShadowColour;
    private final int scrollBarHeight;
    private final int scrollBarWidth;

    private final int scrollBarCornerRadius;
    private final int scrollBarPaddingLeft;
    private final int scrollBarPaddingRight;

    private final Paint paint = new Paint();
    private final RectF scroll = new RectF();

    private Runnable attachRunnable;
    private RecyclerViewOffsetObservable recyclerViewObservable;

    /**
     * -1 marks an unknown count. It is below MIN_REQUIRED_ITEMS, so nothing is drawn until
     * setItemCount supplies a real count.
     */
    private int itemCount = -1;
    private int currentPosition = -1;
    private float scrollOffset = 0;

    public MRGSScrollBarView(Context context) {
        this(context, null);
    }

    public MRGSScrollBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.mrgs_scrollBarViewStyle);
    }

    public MRGSScrollBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from the layout attributes, then the theme's mrgs_scrollBarViewStyle, then
        // R.style.MRGSScrollBarView, and finally the literal defaults below; the TypedArray is
        // recycled once all values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MRGSScrollBarView, defStyleAttr, R.style.MRGSScrollBarView);
        scrollBarColour = a.getColor(R.styleable.MRGSScrollBarView_mrgs_scroll_colour, 0);
        scrollBarShadowColour = a.getColor(R.styleable.MRGSScrollBarView_mrgs_scroll_shadow_colour, 0);

        scrollBarHeight = a.getDimensionPixelSize(R.styleable.MRGSScrollBarView_mrgs_scroll_height, 5);
        scrollBarWidth = a.getDimensionPixelSize(R.styleable.MRGSScrollBarView_mrgs_scroll_width, 123);
        scrollBarCornerRadius = a.getDimensionPixelSize(R.styleable.MRGSScrollBarView_mrgs_scroll_corner_radius, 28);
        scrollBarPaddingLeft = a.getDimensionPixelSize(R.styleable.MRGSScrollBarView_mrgs_scroll_padding_left, 0);
        scrollBarPaddingRight = a.getDimensionPixelSize(R.styleable.MRGSScrollBarView_mrgs_scroll_padding_right, 0);
        a.recycle();

        paint.setAntiAlias(true);
        paint.setColor(scrollBarColour);
        int scrollBarShadowRadius = this.scrollBarHeight;
        // The blur radius and the downward shift are both half the bar height: a 6 px bar gets a 3
        // px blur shifted 3 px down and 1 px right.
        paint.setShadowLayer(scrollBarShadowRadius / 2f, 1, scrollBarShadowRadius / 2f, scrollBarShadowColour);

        // The layout editor gets a two-item preview with the bar at the far left.
        if (isInEditMode()) {
            setItemCount(MIN_REQUIRED_ITEMS);
            onPageScrolled(0, 0);
        }
    }

    public void attachToRecyclerView(@NonNull RecyclerView viewPager) {
        attachToRecyclerView(viewPager, new RecyclerViewOffsetObservable());
    }

    private void attachToRecyclerView(@NonNull final RecyclerView viewPager, @NonNull final RecyclerViewOffsetObservable recyclerViewObservable) {
        // Any earlier observable is detached first, so only one RecyclerView feeds this view at a
        // time.
        detachFromPager();
        this.recyclerViewObservable = recyclerViewObservable;
        this.recyclerViewObservable.attachToPager(viewPager, this);

        // Kept so that reattach() can repeat the attachment with a reset item count
        attachRunnable = new Runnable() {
            @Override
            public void run() {
                // The reset keeps setItemCount's equality check from skipping a count equal to the
                // one before the reattach.
                itemCount = -1;
                attachToRecyclerView(viewPager, recyclerViewObservable);
            }
        };
    }

    public void detachFromPager() {
        // attachRunnable is cleared together with the observable, so reattach does nothing after a
        // detach.
        if (recyclerViewObservable != null) {
            recyclerViewObservable.detachFromPager();
            recyclerViewObservable = null;
            attachRunnable = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (getItemCount() < MIN_REQUIRED_ITEMS) {
            return;
        }

        // The bar is centred vertically and spans the bar height unless the view is shorter than
        // the bar.
        float topY = calculateVerticalMargin();
        float bottomY = getMeasuredHeight() - topY;

        float sOffset = scrollOffset;
        float left = calculateLeft(sOffset);
        float right = left + scrollBarWidth;

        // draw the scroll
        scroll.set(left, topY, right, bottomY);
        canvas.drawRoundRect(scroll, scrollBarCornerRadius, scrollBarCornerRadius, paint);
    }

    /**
     * @return The number of items
     */
    private int getItemCount() {
        return itemCount;
    }

    /**
     * This method should be called whenever the {@link RecyclerView} is scrolled
     *
     * @param position     Position index of the current item.
     * @param offset       Scroll offset in the range [0, 1].
     */
    public void onPageScrolled(int position, float offset) {
        if (offset < 0 || offset > 1) {
            throw new IllegalArgumentException("Offset must be [0, 1]");
        }
        // Position 0 passes even while the count is unknown or zero, so scrolling can be reported
        // before setItemCount.
        if (position < 0 || (position != 0 && position >= getItemCount())) {
            throw new IndexOutOfBoundsException("page must be [0, adapter.getItemCount())");
        }

        currentPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /**
     * Reattaches to the last attached {@link RecyclerView}, if any.
     */
    public void reattach() {
        if (attachRunnable != null) {
            attachRunnable.run();
            invalidate();
        }
    }

    /**
     * @param position the index of the current position for the {@link RecyclerView}
     */
    public void setCurrentPosition(int position) {
        if (position != 0 && (position < 0 || position >= getItemCount())) {
            throw new IndexOutOfBoundsException("Position must be [0, adapter.getItemCount()]");
        }
        // With zero items the position is left unchanged.
        if (getItemCount() == 0) {
            return;
        }
        this.currentPosition = position;
        invalidate();
    }

    /**
     * Set the number of items present in the adapter.
     *
     * @param count The number of items available
     */
    public void setItemCount(int count) {
        // A repeated count skips the relayout and redraw.
        if (itemCount == count) {
            return;
        }

        itemCount = count;
        requestLayout();
        invalidate();
    }

    private float calculateLeft(float offsetPercent) {
        // The left edge moves over the width minus both paddings and the bar width. For example,
        // width 400, paddings 10 and 10 and bar 120 leave a 260 px track, so offset 0.5 gives 130
        // + 10 = 140. Offset 1 puts the right edge at 400 - 10 = 390. The int cast drops
        // fractional pixels.
        return (int) ((getMeasuredWidth() - (scrollBarPaddingLeft + scrollBarPaddingRight + scrollBarWidth)) * offsetPercent) + scrollBarPaddingLeft;
    }

    private float calculateVerticalMargin() {
        // If the view is shorter than the bar, the margin clamps to 0 and the bar fills the full
        // height.
        float margin = (getMeasuredHeight() - scrollBarHeight) / 2F;
        return margin >= 0 ? margin : 0F;
    }


}
