package ru.pelraro.mrgservice.showcase.internal.requests;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRequest;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * {@link MRGSRequest} для формирования запроса оповещения сервера о данных по рекламному баннеру.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdvertisingCompleteRequest extends MRGSRequest {

    /**
     * Значение для параметра get запроса action
     */
    public static final String ACTION = "iuas_show_campaign";

    private static final String USER_AGENT = "userAgent";

    /**
     * Пустой конструктор
     */
    private AdvertisingCompleteRequest() {
        // Every instance carries the show action as a GET parameter; newRequest adds only POST
        // fields.
        mGet.put("action", ACTION);
    }

    /**
     * Для создания объекта через {@link ru.pelraro.mrgservice.MRGSTransferManager}
     *
     * @param campaignId идентификатор баннера
     * @param target     дополнительная информация о кампании
     * @param userAgent  user-agent в котором был показан баннер
     * @return объект
     */
    @NonNull
    public static MRGSMap newRequest(@NonNull String campaignId, @NonNull Optional<String> target, @NonNull String userAgent) {
        MRGSRequest request = new AdvertisingCompleteRequest();
        request.mPost.put("campaign_id", campaignId);
        // roller_id is sent only when a target is present.
        if (target.isPresent()) request.mPost.put("roller_id", target.get());
        // An empty user agent is omitted rather than sent blank. AdsEvents passes an empty string
        // when none is known.
        if (!MRGSStringUtils.isEmpty(userAgent)) request.mPost.put(USER_AGENT, userAgent);
        // Returns the built map, not the request object, so callers can hand it straight to the
        // sending buffer.
        return request.build();
    }
}
