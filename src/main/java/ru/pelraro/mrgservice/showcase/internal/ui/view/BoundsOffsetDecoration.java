/*
 * Adds a fixed pixel gap before the first adapter item and after the last one; inner items get no
 * extra offset from this decoration.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BoundsOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public BoundsOffsetDecoration(@Px int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // A list with a single item matches position 0 first, so that item gets only the left
        // offset.
        int position = parent.getChildAdapterPosition(view);

        if (position == 0) {
            outRect.left = offset;
        } else if (position == (state.getItemCount() - 1)) {
            outRect.right = offset;
        }
    }

}
