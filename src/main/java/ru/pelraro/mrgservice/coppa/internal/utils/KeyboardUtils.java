/*
 * Hides the soft keyboard for a dialog by asking the input method service to hide input for the
 * dialog window's token.
 */
package ru.pelraro.mrgservice.coppa.internal.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class KeyboardUtils {

    /**
     * Hides the soft keyboard shown for the dialog's window. A dialog without a window is ignored.
     */
    public static void hideKeyboard(@Nullable Dialog dialog) {
        // A null dialog takes the same early return as a dialog with no window.
        final Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        // The decor view's token identifies the window; the flag 0 passes no flags.
        final InputMethodManager manager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }
}
