package ru.pelraro.mrgservice.showcase.internal.requests;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSRequest;
import ru.pelraro.mrgservice.showcase.internal.history.WatchHistory;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * {@link MRGSRequest} для формирования запроса баннера {@link #ADVERTISING_TYPE}
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RollerAdsRequest extends MRGSRequest {

    /**
     * Значение для параметра get запроса action
     */
    public static final String ACTION = "iuas_check_campaign";

    /**
     * Тип рекламы, который запрашивает клиент
     */
    public static final String ADVERTISING_TYPE = "showcase";


    private static final String USER_AGENT_SUPPORTED = "userAgentSupported";

    /**
     * User-agent клиента
     */
    private static final String USER_AGENT = "userAgent";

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
     * Номер баннера, который необходимо показать в плеере (начиная с 2)
     */
    private static final String FORCE_ROLLER = "forceroller";

    /**
     * Флаг запросы баннера в слайдере
     */
    private static final String SLIDER_REQUEST = "roller_supported";

    /**
     * История просмотров
     */
    private static final String WATCH_HISTORY = "watch_history";

    /**
     * Конструктор запроса
     */
    private RollerAdsRequest(@Nullable String userAgent, @Nullable WatchHistory history) {
        mGet.put("action", ACTION);

        // Every capability flag is always sent as 1.
        mPost.put(USER_AGENT_SUPPORTED, 1);
        mPost.put(FULL_URL_SUPPORTED, 1);
        mPost.put(MARKET_URL_SUPPORTED, 1);
        mPost.put(MD5_HEADER, 1);
        mPost.put(FORCE_ROLLER, 1);
        mPost.put(SLIDER_REQUEST, 1);

        // An empty user agent is left out, but userAgentSupported is still sent.
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            mPost.put(USER_AGENT, userAgent);
        }
        // Watch history is optional; null omits the key entirely.
        if (history != null) {
            mPost.put(WATCH_HISTORY, history.toMRGSMap());
        }

        // Unlike RollerAdsTestRequest, this request also sets DONT_RESEND in the sending params.
        mSendingParams.put(ADVERTISING_TYPE, 1);
        mSendingParams.put("SEND_NOW", true);
        mSendingParams.put("DONT_RESEND", true);
    }

    /**
     * Получить запрос для хранения внутри менеджмента запросов
     */
    @NonNull
    public static MRGSRequest newRequest(@Nullable String userAgent, @Nullable WatchHistory history) {
        // Each call builds a new request; nothing is sent here.
        return new RollerAdsRequest(userAgent, history);
    }
}
