/*
 * Wraps one list item view, inflated from a layout resource through the parent's context.
 */
package ru.pelraro.mrgservice.showcase.internal.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Вьюхолдер, вьюха которого создаётся из лейаута через {@link LayoutInflater#inflate(int, ViewGroup, boolean)}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(@NonNull ViewGroup parent, @LayoutRes int resource) {
        // Inflating against the parent with attachToRoot false gives the view its layout params
        // without adding it; RecyclerView attaches item views itself.
        super(LayoutInflater
                .from(parent.getContext())
                .inflate(resource, parent, false)
        );
    }
}
