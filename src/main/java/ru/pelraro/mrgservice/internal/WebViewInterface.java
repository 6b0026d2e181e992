package ru.pelraro.mrgservice.internal;

import androidx.annotation.RestrictTo;

/**
 * The screen a login page shows in; the controller closes it when the login ends.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface WebViewInterface {
    void dismiss();
}
