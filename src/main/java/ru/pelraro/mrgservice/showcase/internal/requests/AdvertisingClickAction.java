/*
 * Builds the parameters that report a banner click. Unlike the roller request, createRequest
 * returns the built map rather than the request object.
 */
package ru.pelraro.mrgservice.showcase.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRequest;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * {@link MRGSRequest} that tells the server a campaign's banner was clicked.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdvertisingClickAction extends MRGSRequest {

    public static final String ACTION = "iuas_click_campaign";

    /**
     * Sets only the action. createRequest adds the campaign fields to mPost afterwards.
     */
    private AdvertisingClickAction() {
        mGet.put("action", ACTION);
    }

    /**
     * An empty user agent is left out.
     */
    @NonNull
    public static MRGSMap createRequest(@NonNull String campaignId, @NonNull String userAgent) {
        MRGSRequest request = new AdvertisingClickAction();
        request.mPost.put("campaign_id", campaignId);
        // The campaign id is always sent. The userAgent key is missing entirely rather than sent
        // empty.
        if (!MRGSStringUtils.isEmpty(userAgent)) request.mPost.put("userAgent", userAgent);
        return request.build();
    }
}
