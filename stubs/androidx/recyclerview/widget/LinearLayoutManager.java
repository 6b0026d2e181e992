// Stand-in for the AndroidX recyclerview library (not served here): LinearLayoutManager, which only
// tells its RecyclerView the orientation of the line (reverse layout is not done here).
package androidx.recyclerview.widget;

import android.content.Context;

import androidx.annotation.Nullable;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    final int orientation;

    public LinearLayoutManager(@Nullable Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
