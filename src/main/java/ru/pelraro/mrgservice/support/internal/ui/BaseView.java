package ru.pelraro.mrgservice.support.internal.ui;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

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
    void setPresenter(@NonNull P presenter);

}
