/*
 * Pairs the showcase screen with its presenter: the view shows the adapter and the empty or error
 * dialogs and closes itself, while the presenter takes lifecycle calls, user actions and snap
 * positions.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface Contract
{
	interface View
	{
		void showContent(@NonNull RecyclerView.Adapter<?> adapter);

		void dismiss();
		void onNoAds();
		void onLoadFailedAds();

		void setPresenter(@NonNull Contract.Presenter presenter);
	}

	interface Presenter extends ShowcaseSnapHelper.OnSnapListener
	{
		void loadContent();
		void onDetach();
		void onClose();
		void onStart();
		void onResume();
		void onStop();
	}
}
