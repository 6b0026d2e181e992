/*
 * Shows the showcase carousel and forwards every lifecycle step and user action to its presenter,
 * which pushes results back through the Contract.View methods. The recycler view starts with a
 * placeholder adapter and is switched to the real one in showContent. The close button, back
 * press, dialog buttons and a finishing activity all lead to presenter.onClose. Every presenter
 * call is skipped while the presenter is null, so it must be set before onViewCreated for loading
 * to start.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.data.PlaceholderAdapter;
import ru.pelraro.mrgservice.showcase.internal.ui.view.BoundsOffsetDecoration;
import ru.pelraro.mrgservice.showcase.internal.ui.view.HorizontalSpacingDecoration;
import ru.pelraro.mrgservice.showcase.internal.ui.view.MRGSScrollBarView;
import ru.pelraro.mrgservice.showcase.internal.utils.UiUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShowcaseFragment extends Fragment implements Contract.View
{
	public static final String TAG = ShowcaseFragment.class.getSimpleName();

	@Nullable
	private Contract.Presenter presenter;

	private RecyclerView recyclerView;
	private MRGSScrollBarView scrollBarView;

	@NonNull
	public static ShowcaseFragment newInstance() {
		return new ShowcaseFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, and with it the presenter reference, across activity recreation.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mrgs_fragment_showcase, container, false);
	}

	@Override
	public void onViewCreated(@NonNull final android.view.View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.recycler_view);
		scrollBarView = view.findViewById(R.id.scroll_bar);

		view.findViewById(R.id.close_button).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if(presenter != null) {
					presenter.onClose();
				}
			}
		});

		setupRecyclerView();
		setupIndicatorView();
		setupOnBackPressed();

		// Loading starts only after the recycler view and scroll bar exist, because results come
		// back through showContent or the dialogs.
		if(presenter != null) {
			presenter.loadContent();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if(presenter != null) {
			presenter.onStart();
		}
	}

	@Override
	public void onResume() {
		// presenter.onResume re-enables banner clicks, and this runs before the framework's own
		// resume.
		if(presenter != null) {
			presenter.onResume();
		}

		super.onResume();
	}

	@Override
	public void onDestroyView() {
		Activity activity = getActivity();
		// A finishing activity means the screen is going away for good. The presenter is detached
		// first, clearing its view, and then closed, so the completion broadcast is sent without
		// calling back into this view.
		final boolean isRemoving = activity != null && activity.isFinishing();

		if(this.presenter != null) {
			this.presenter.onDetach();
		}

		if(this.presenter != null && isRemoving) {
			this.presenter.onClose();
		}

		super.onDestroyView();
	}

	@Override
	public void onStop() {
		if(presenter != null) {
			presenter.onStop();
		}

		super.onStop();
	}

	@Override
	public void showContent(@NonNull RecyclerView.Adapter<?> adapter) {
		// The scroll bar was attached while the placeholder adapter was set, so it is reattached
		// after the switch.
		recyclerView.setAdapter(adapter);
		scrollBarView.reattach();
	}

	@Override
	public void dismiss() {
		Activity activity = getActivity();
		if(activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onNoAds() {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog_Alert);

		builder.setTitle(R.string.mrgs_showcase_collections_empty_title);
		builder.setMessage(R.string.mrgs_showcase_collections_empty_desc);
		// Not cancelable, so only the OK button closes the dialog, and that closes the whole
		// screen.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(presenter != null) {
					presenter.onClose();
				}
			}
		});

		Dialog alertDialog = builder.create();

		Window window = alertDialog.getWindow();
		if (window != null) {
			// Set before show() so the dialog window opens without taking input focus; the
			// activity's full-screen mode is applied to it as well.
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			UiUtils.applyFullScreenMode(window);
		}

		alertDialog.show();
	}

	@Override
	public void onLoadFailedAds() {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog_Alert);

		builder.setTitle(R.string.mrgs_showcase_collections_error_title);
		builder.setMessage(R.string.mrgs_showcase_collections_error_desc);
		builder.setCancelable(false);
		// Retry reloads the content and dismisses the dialog; the negative button closes the
		// screen.
		builder.setPositiveButton(R.string.mrgs_showcase_collections_error_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(presenter != null) {
					presenter.loadContent();
				}

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.mrgs_showcase_collections_error_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(presenter != null) {
					presenter.onClose();
				}
			}
		});

		Dialog alertDialog = builder.create();

		Window window = alertDialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			UiUtils.applyFullScreenMode(window);
		}

		alertDialog.show();
	}

	@Override
	public void setPresenter(@NonNull Contract.Presenter presenter) {
		this.presenter = presenter;
	}

	private void setupIndicatorView() {
		final boolean isTablet = getResources().getBoolean(R.bool.mrgs_isTablet);
		// On tablets the recycler view loses its bottom margin and the scroll bar is shown; other
		// devices keep the inflated layout.
		if(isTablet) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
			params.bottomMargin = 0;

			recyclerView.setLayoutParams(params);
			recyclerView.requestLayout();

			scrollBarView.setVisibility(android.view.View.VISIBLE);
		}
	}

	private void setupRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// No item animator and a fixed size. The snap helper reports each fling target to the
		// presenter, and the placeholder adapter fills the carousel until content arrives.
		recyclerView.setItemAnimator(null);
		new ShowcaseSnapHelper(presenter).attachToRecyclerView(recyclerView);
		recyclerView.setAdapter(new PlaceholderAdapter());

		// Item spacing and a minimum offset at the carousel bounds are applied as two separate
		// decorations.
		int space = getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_carousel_spacing);
		recyclerView.addItemDecoration(new HorizontalSpacingDecoration(space));

		int minOffset = getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_bounds_offset_min);
		recyclerView.addItemDecoration(new BoundsOffsetDecoration(minOffset));

		scrollBarView.attachToRecyclerView(recyclerView);
	}

	private void setupOnBackPressed() {
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Disabling the callback first lets the activity's onBackPressed reach the next
				// handler instead of re-entering this one, so the close is followed by the default
				// back behavior.
				setEnabled(false);
				if(presenter != null) {
					presenter.onClose();
				}
				requireActivity().onBackPressed();
			}
		};
		// Tied to the view lifecycle owner, so the callback is removed when the view is destroyed
		// and a new one is added for each new view.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
	}
}
