package ru.pelraro.mrgservice.support.internal.ui;

import androidx.annotation.RestrictTo;

/**
 * The presenter of a {@link BaseView}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface BasePresenter {
}
