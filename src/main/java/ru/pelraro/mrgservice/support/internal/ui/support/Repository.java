package ru.pelraro.mrgservice.support.internal.ui.support;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    Disposable auth(@NonNull String url,
                    @NonNull String gameId,
                    @NonNull String projectName,
                    @NonNull MRGSMyComSupport.WidgetTheme theme,
                    @Nullable String language,
                    @NonNull List<MRGSMap> credentials,
                    @NonNull Callback<Auth> callback);
}
