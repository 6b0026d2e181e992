package ru.pelraro.mrgservice.showcase.internal.common;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Адаптер, который выставляет слушатель нажатий на все вьюхи.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class ClickableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Слушатель нажатий на элементы.
     */
    public interface OnItemClickListener {

        /**
         * Вызывается при нажатии на вью элемента с позицией {@param position}.
         *
         * @param view     вью, по которой нажали
         * @param position позиция элемента по которой нажали
         */
        void onItemClick(@NonNull View view, int position);
    }

    /**
     * Read on each click, so a listener set or cleared after binding applies to views already
     * shown.
     */
    @Nullable
    private OnItemClickListener onItemClickListener;

    @Override
    @CallSuper
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        // Set on every bind; subclasses must call super or their items stop reporting clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection ConstantConditions
                if (onItemClickListener != null) {
                    // Position is read at click time, not at bind, since items may have moved; it
                    // is RecyclerView.NO_POSITION if the holder is no longer bound.
                    onItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    /**
     * Устанавливает слушатель нажатий на элементы.
     */
    public void setItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
