/*
 * Puts innerSpacing on both sides of each item except the outer side of the first and last item,
 * so neighbouring items end up 2 * innerSpacing apart.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

    @Px
    private final int innerSpacing;

    public HorizontalSpacingDecoration(@Px int innerSpacing) {
        this.innerSpacing = innerSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // With a single item both sides are 0, since it is both first and last.
        outRect.left = position == 0 ? 0 : innerSpacing;
        outRect.right = position == state.getItemCount() - 1 ? 0 : innerSpacing;
    }
}
