package ru.pelraro.mrgservice.support.internal.ui;

import androidx.annotation.RestrictTo;

/**
 * A fragment that may handle the back button itself.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface OnBackPressedFragmentListener {
    /**
     * @return true when the fragment handled the press
     */
    boolean onBackPressed();
}
