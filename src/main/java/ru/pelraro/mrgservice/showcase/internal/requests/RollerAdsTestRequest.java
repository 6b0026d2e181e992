package ru.pelraro.mrgservice.showcase.internal.requests;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSRequest;
import ru.pelraro.mrgservice.showcase.internal.history.WatchHistory;

/**
 * {@link MRGSRequest} для формирования запроса на показ теста рекламного баннера {@link #ADVERTISING_TYPE}
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RollerAdsTestRequest extends MRGSRequest {

    /**
     * Значение для параметра get запроса action
     */
    public static final String ACTION = "iuas_test_campaign";

    /**
     * Тип рекламы, который запрашивает клиент
     */
    private static final String ADVERTISING_TYPE = "showcase";

    /**
     * Приходит, если клиент поддерживает полные пути ресурса
     */
    private static final String FULL_URL_SUPPORTED = "full_url_supported";

    /**
     * Приходит, если клиент поддерживает ссылки на маркет
     */
    private static final String MARKET_URL_SUPPORTED = "market_url_supported";

    /**
     * Подпись заголовка при подсчете md5
     */
    private static final String MD5_HEADER = "md5_header";

    /**
     * Флаг запроса баннера в плеер, хранит в себе идентификатор баннера
     */
    private static final String SLIDER_REQUEST = "roller";

    /**
     * Флаг запроса баннера в плеер
     */
    private static final String SLIDER_SUPPORTED = "roller_supported";

    /**
     * Идентификатор баннера
     */
    private static final String CAMPAIGN_ID = "iuas_id";

    /**
     * Приходит, если клиент поддерживает еще один баннер в плеере, начиная с 2 номера
     */
    private static final String FORCE_ROLLER = "forceroller";

    /**
     * История просмотров
     */
    private static final String WATCH_HISTORY = "watch_history";

    /**
     * Конструктор запроса
     */
    private RollerAdsTestRequest(int campaignId, @Nullable WatchHistory history) {
        mGet.put("action", ACTION);

        // The campaign under test is sent as an int under iuas_id, unlike the String ids used by
        // the other requests.
        mPost.put(CAMPAIGN_ID, campaignId);
        mPost.put(FULL_URL_SUPPORTED, 1);
        mPost.put(MARKET_URL_SUPPORTED, 1);
        mPost.put(MD5_HEADER, 1);
        // Both roller and roller_supported are sent, each as 1.
        mPost.put(SLIDER_REQUEST, 1);
        mPost.put(SLIDER_SUPPORTED, 1);
        mPost.put(FORCE_ROLLER, 1);

        // Watch history is optional; null omits the key. Unlike RollerAdsRequest, no user agent is
        // sent.
        if (history != null) {
            mPost.put(WATCH_HISTORY, history.toMRGSMap());
        }

        // Only SEND_NOW is set here; DONT_RESEND is not, unlike RollerAdsRequest.
        mSendingParams.put(ADVERTISING_TYPE, 1);
        mSendingParams.put("SEND_NOW", true);

    }

    /**
     * Получить запрос для хранения внутри менеджера запросов
     *
     * @param campaignId идентификатор баннера
     * @param history    история просмотра для отправки на сервер
     * @return объект запроса
     */
    @NonNull
    public static MRGSRequest newRequest(int campaignId, @Nullable WatchHistory history) {
        return new RollerAdsTestRequest(campaignId, history);
    }
}
