/*
 * Extends LinearSnapHelper to tell a listener which position a fling will settle on. The target
 * found during the fling is stored, then reported once the base class accepts the fling.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShowcaseSnapHelper extends LinearSnapHelper
{
	private int snapPosition = RecyclerView.NO_POSITION;
	@NonNull
	private final OnSnapListener listener;

	public ShowcaseSnapHelper(@NonNull OnSnapListener listener) {
		this.listener = listener;
	}

	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
		return snapPosition;
	}

	@Override
	public boolean onFling(int velocityX, int velocityY) {
		boolean result = super.onFling(velocityX, velocityY);
		if(result) {
			// Only handled flings with a real target report; slow drags that snap without a fling
			// never reach the listener.
			if(snapPosition != RecyclerView.NO_POSITION && listener != null) {
				listener.onSnapToPosition(snapPosition);
			}
		}

		return result;
	}

	public interface OnSnapListener {
		void onSnapToPosition(int position);
	}
}
