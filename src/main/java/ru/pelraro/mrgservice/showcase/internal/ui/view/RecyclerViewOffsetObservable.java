/*
 * Keeps a scroll bar view in step with a horizontally scrolling RecyclerView. attachToPager hooks
 * a scroll listener and an adapter data observer, and both call update. update turns the
 * horizontal scroll offset into a 0 to 1 fraction and a nearest item index for the bar.
 * detachFromPager removes both hooks and drops every reference, after which update returns at
 * once.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a {@link MRGSScrollBarView} how many items its RecyclerView shows and how far it is
 * scrolled, as a share of what can be scrolled.
 */
class RecyclerViewOffsetObservable {

    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private RecyclerView.Adapter<?> adapter;
    @Nullable
    private MRGSScrollBarView scrollBarView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            update();
        }
    };

    /**
     * Only onChanged is overridden, so changes reported through the item-range callbacks do not
     * trigger update.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };

    /**
     * Follows the adapter the RecyclerView has now; {@link MRGSScrollBarView#reattach} follows a new one.
     */
    void attachToPager(@NonNull RecyclerView recyclerView, @NonNull MRGSScrollBarView scrollBarView) {
        this.recyclerView = recyclerView;
        this.scrollBarView = scrollBarView;
        // The adapter is read once here. If it was null at attach time, later data changes are not
        // observed.
        adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        recyclerView.addOnScrollListener(scrollListener);
        update();
    }

    void detachFromPager() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        recyclerView = null;
        adapter = null;
        scrollBarView = null;
    }

    private void update() {
        if (recyclerView == null || scrollBarView == null) {
            return;
        }
        int count = adapter == null ? 0 : adapter.getItemCount();
        // The scrollable distance is the content width minus the visible width. Zero or less means
        // everything fits, and the offset stays 0.
        int scrollable = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
        float offset = scrollable <= 0 ? 0f
                : Math.max(0f, Math.min(1f, recyclerView.computeHorizontalScrollOffset() / (float) scrollable));
        scrollBarView.setItemCount(count);
        // The current item is the fraction scaled to the last index and rounded. With 5 items and
        // an offset of 0.6, 0.6 × 4 = 2.4 gives item 2. A single item or none always gives 0.
        scrollBarView.onPageScrolled(count > 1 ? Math.round(offset * (count - 1)) : 0, offset);
    }
}
