// Stand-in for the AndroidX recyclerview library (not served here): a RecyclerView that makes and
// binds one view per adapter item and lays them out in a line (across for a horizontal
// LinearLayoutManager, else down), spaced by its item decorations. It scrolls by drag, tells its
// OnScrollListeners, and hands flings to an attached LinearSnapHelper. Views are not recycled.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = 0;

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            for (ViewHolder holder : holders) {
                if (holder.position >= positionStart && holder.position < positionStart + itemCount) {
                    holder.needsBind = true;
                }
            }
            requestLayout();
        }
    };
    @Nullable
    private Adapter adapter;
    @Nullable
    LayoutManager layoutManager;
    @Nullable
    LinearSnapHelper snapHelper;
    private boolean dataChanged;
    private int contentLength;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    @Nullable
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setLayoutManager(@Nullable LayoutManager layout) {
        layoutManager = layout;
        observer.onChanged();
    }

    /**
     * A size hint only: this stand-in always lays out every item.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * Nothing is animated here.
     */
    public void setItemAnimator(@Nullable ItemAnimator animator) {
    }

    public void setAdapter(@Nullable Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        observer.onChanged();
    }

    @Nullable
    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(@NonNull ItemDecoration decor) {
        decorations.add(decor);
        requestLayout();
    }

    public int getChildAdapterPosition(@NonNull View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return horizontal() ? Math.max(contentLength, getWidth()) : getWidth();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rebuilt = dataChanged;
        if (dataChanged) {
            rebuild();
        }
        for (ViewHolder holder : holders) {
            if (holder.needsBind) {
                bind(holder);
            }
        }
        boolean horizontal = horizontal();
        state.itemCount = holders.size();
        int cursor = horizontal ? getPaddingLeft() : getPaddingTop();
        Rect space = new Rect();
        Rect offsets = new Rect();
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            space.setEmpty();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, child, this, state);
                space.left += offsets.left;
                space.top += offsets.top;
                space.right += offsets.right;
                space.bottom += offsets.bottom;
            }
            LayoutParams params = child.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) params;
                space.left += margins.leftMargin;
                space.top += margins.topMargin;
                space.right += margins.rightMargin;
                space.bottom += margins.bottomMargin;
            }
            child.measure(
                    childSpec(r - l, getPaddingLeft() + getPaddingRight() + space.left + space.right, params.width, horizontal),
                    childSpec(b - t, getPaddingTop() + getPaddingBottom() + space.top + space.bottom, params.height, !horizontal));
            int left = (horizontal ? cursor : getPaddingLeft()) + space.left;
            int top = (horizontal ? getPaddingTop() : cursor) + space.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            cursor = horizontal ? child.getRight() + space.right : child.getBottom() + space.bottom;
        }
        contentLength = cursor + (horizontal ? getPaddingRight() : getPaddingBottom());
        // Brings the scroll offset back inside the content, which may have shrunk.
        scrollTo(getScrollX(), getScrollY());
        if (rebuilt) {
            dispatchScrolled(0, 0);
        }
    }

    /**
     * Measure spec of a child along one axis; along the scrolling axis a wrapping child may take
     * any size.
     */
    private static int childSpec(int size, int used, int childSize, boolean scrollAxis) {
        if (childSize >= 0) {
            return MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        }
        int room = Math.max(0, size - used);
        if (childSize == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY);
        }
        return scrollAxis ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        dataChanged = false;
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        removeAllViewsInLayout();
        int count = adapter == null || layoutManager == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // Always asks for view type 0, unlike AndroidX, which passes the adapter's
            // getItemViewType(position). This stub's Adapter has no such method, so every item
            // gets the same kind of holder.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            holders.add(holder);
            bind(holder);
            LayoutParams params = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder holder) {
        holder.needsBind = false;
        adapter.onBindViewHolder(holder, holder.position);
    }

    boolean horizontal() {
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).orientation == HORIZONTAL;
    }

    int itemCount() {
        return holders.size();
    }

    /**
     * Position of the item whose centre is nearest to this view's centre, or NO_POSITION.
     */
    int closestToCenter() {
        int closest = NO_POSITION;
        for (int position = 0; position < holders.size(); position++) {
            if (closest == NO_POSITION || Math.abs(distanceToCenter(position)) < Math.abs(distanceToCenter(closest))) {
                closest = position;
            }
        }
        return closest;
    }

    /**
     * Scrolls the item at the position to the centre, as far as the content allows.
     */
    void scrollToCenter(int position) {
        int distance = distanceToCenter(position);
        scrollBy(horizontal() ? distance : 0, horizontal() ? 0 : distance);
    }

    private int distanceToCenter(int position) {
        View child = holders.get(position).itemView;
        return horizontal()
                ? (child.getLeft() + child.getRight() - getWidth()) / 2 - getScrollX()
                : (child.getTop() + child.getBottom() - getHeight()) / 2 - getScrollY();
    }

    @Override
    public void scrollTo(int x, int y) {
        // AndroidX's RecyclerView ignores scrollTo and only logs a warning, but here every scroll,
        // scrollBy included, ends up in this method. The offset is clamped to 0 through
        // contentLength minus the view's size along the axis, and the other axis is always reset
        // to 0. For example, content 1000 wide in a 400-wide view allows offsets 0 to 600, so 700
        // becomes 600 and -50 becomes 0.
        int max = Math.max(0, contentLength - (horizontal() ? getWidth() : getHeight()));
        int offset = Math.max(0, Math.min(horizontal() ? x : y, max));
        super.scrollTo(horizontal() ? offset : 0, horizontal() ? 0 : offset);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /**
     * Follows a drag along the layout's axis and returns whether one is under way. When it ends, a
     * fast one goes to the snap helper as a fling; otherwise the snap helper centres the nearest item.
     */
    private boolean track(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
            dragging = false;
            lastX = event.getX();
            lastY = event.getY();
        }
        velocityTracker.addMovement(event);
        boolean horizontal = horizontal();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!dragging && Math.abs(horizontal ? dx : dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollBy(horizontal ? (int) dx : 0, horizontal ? 0 : (int) dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && snapHelper != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = horizontal ? (int) -velocityTracker.getXVelocity() : 0;
                    int velocityY = horizontal ? 0 : (int) -velocityTracker.getYVelocity();
                    boolean fast = Math.abs(horizontal ? velocityX : velocityY) >= minFlingVelocity;
                    if (!(fast && snapHelper.onFling(velocityX, velocityY))) {
                        snapHelper.snapToClosest();
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<AdapterDataObserver> observers = new ArrayList<>();

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeChanged(position, 1);
            }
        }

        public void registerAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            observers.remove(observer);
        }
    }

    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    }

    public abstract static class ViewHolder {

        @NonNull
        public final View itemView;
        int position = NO_POSITION;
        boolean needsBind;

        public ViewHolder(@NonNull View itemView) {
            this.itemView = itemView;
        }

        /**
         * The item's position in the adapter, or NO_POSITION once the holder no longer shows one.
         */
        public final int getBindingAdapterPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {

        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * Empty here. In AndroidX the layout manager lays out the children, but in this stub
     * RecyclerView measures and places every child itself in onLayout and reads only a
     * LinearLayoutManager's orientation.
     */
    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }

    /**
     * Only onScrolled exists here, with no onScrollStateChanged as in AndroidX, so idle, dragging
     * and settling states are never reported.
     */
    public abstract static class OnScrollListener {

        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
