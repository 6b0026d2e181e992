// Stand-in for the AndroidX recyclerview library (not served here): LinearSnapHelper. A fling moves
// its RecyclerView one item in the fling's direction and centres that item; a drag that ends
// without a fling centres the nearest item.
package androidx.recyclerview.widget;

import androidx.annotation.Nullable;

public class LinearSnapHelper {

    @Nullable
    private RecyclerView recyclerView;

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.snapHelper = null;
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.snapHelper = this;
        }
    }

    /**
     * Reads the items from the attached RecyclerView; the layout manager is not needed for that.
     */
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int current = recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.closestToCenter();
        if (current == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int target = current + Integer.signum(recyclerView.horizontal() ? velocityX : velocityY);
        return Math.max(0, Math.min(target, recyclerView.itemCount() - 1));
    }

    /**
     * Returns whether the fling was taken, that is whether there is an item to snap to.
     */
    public boolean onFling(int velocityX, int velocityY) {
        int target = findTargetSnapPosition(recyclerView == null ? null : recyclerView.layoutManager, velocityX, velocityY);
        if (target == RecyclerView.NO_POSITION) {
            return false;
        }
        recyclerView.scrollToCenter(target);
        return true;
    }

    void snapToClosest() {
        int closest = recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.closestToCenter();
        if (closest != RecyclerView.NO_POSITION) {
            recyclerView.scrollToCenter(closest);
        }
    }
}
