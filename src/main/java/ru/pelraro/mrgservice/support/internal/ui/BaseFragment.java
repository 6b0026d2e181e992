/*
 * Routes the system back button to the fragment's onBackPressed. A callback registered in
 * onViewCreated asks the fragment first; when it answers false, the callback disables itself and
 * re-sends the press to the activity so other handlers or the default action run.
 */
package ru.pelraro.mrgservice.support.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Фрагмент
 * Реализует интерфейс OnBackPressedFragmentListener встроенный колбек обработки нажатия на кнопку назад
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BaseFragment extends Fragment implements OnBackPressedFragmentListener {
    private OnBackPressedCallback onBackPressedCallback;

    /**
     * Удаление callback обработки нажатия на кнопку назад.
     */
    private void removeOnBackPressCallback() {
        // Only an enabled callback is disabled and removed here; one already disabled by the
        // fallback in handleOnBackPressed stays registered.
        if (onBackPressedCallback != null && onBackPressedCallback.isEnabled()) {
            onBackPressedCallback.setEnabled(false);
            onBackPressedCallback.remove();
        }
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        // Explicit removal happens only while the activity finishes; otherwise the callback stays
        // tied to the view lifecycle owner, whose destruction unregisters it.
        if (activity != null && activity.isFinishing()) {
            removeOnBackPressCallback();
        }
        super.onDestroyView();
    }

    /**
     * Переопределние функции обработки событий после создании экрана
     *
     * @param view               корневой элемент экрана
     * @param savedInstanceState данные
     */
    @Override
    @androidx.annotation.CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onBackPressedCallback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                if (!onBackPressed()) {
                    // Disabling before re-dispatching is required: while enabled, the activity's
                    // dispatcher would hand the same press back to this callback in a loop.
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }

            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);
    }

    @Override
    public boolean onBackPressed() {
        // Default is not handled, so back falls through to the activity; subclasses return true to
        // consume the press.
        return false;
    }
}
