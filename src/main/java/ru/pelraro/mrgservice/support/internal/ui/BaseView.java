package ru.pelraro.mrgservice.support.internal.ui;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;

/**
 * P fixes which presenter type a view accepts through setPresenter.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface BaseView<P extends BasePresenter> {

    /**
     * Установка менеджера для отслужки экрана
     *
     * @param presenter Презентер экрана
     */
    void setPresenter(@l0 P presenter);

}
