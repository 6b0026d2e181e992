package ru.pelraro.mrgservice.support.internal.ui.support;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;
import androidx.annotation.n0;

import java.util.List;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.data.Auth;

/**
 * Интерфейс получения, отправки данных
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Repository {

    /**
     * Функция получения кода авторизации
     *
     * @param url         Ссылка
     * @param gameId      Идентификатор игры
     * @param projectName Имя проекта
     * @param theme       Тема окна
     * @param language    Язык
     * @param credentials Данные для авторизации
     * @param callback    Обратный вызов
     * @return Объект для отмены запроса
     */
    Disposable auth(@l0 String url,
                    @l0 String gameId,
                    @l0 String projectName,
                    @l0 MRGSMyComSupport.WidgetTheme theme,
                    @n0 String language,
                    @l0 List<MRGSMap> credentials,
                    @l0 Callback<Auth> callback);
}
