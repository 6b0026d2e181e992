/*
 * Reports events for one campaign: a click or a slider show becomes a request queued by
 * MRGSTransferManager, and a load failure is logged and counted through AdsMetrics. Every method
 * reads the id of the campaign fixed at construction.
 */
package ru.pelraro.mrgservice.showcase.internal.metrics;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.history.HistoryManager;
import ru.pelraro.mrgservice.showcase.internal.requests.AdvertisingClickAction;
import ru.pelraro.mrgservice.showcase.internal.requests.AdvertisingCompleteRequest;
import ru.pelraro.mrgservice.showcase.internal.utils.UserAgentUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdsEvents {

    private final Campaign campaign;

    public AdsEvents(@NonNull Campaign campaign) {
        this.campaign = campaign;
    }

    public void sendAdvertisingClicked(@NonNull Context context) {
        MRGSLog.vp("AdsEvents advertisingClicked id: " + campaign.getId());
        // The user agent lookup yields an Optional; when it is absent, an empty string is passed
        // on.
        MRGSTransferManager.addToSendingBuffer(AdvertisingClickAction.createRequest(campaign.getId(), UserAgentUtils.getUserAgent(context).orElse("")));
    }

    public void sendCampaignFailed(String message) {
        MRGSLog.error("AdsEvents campaign not loaded: " + campaign.getId() + " " + message);

        // AdsMetrics parses the id with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException after the error has been logged.
        AdsMetrics.contentLoadingError(campaign.getId());
    }

    public void sendShowCampaignInSliderEvent(@NonNull Context context, @NonNull String rollerId) {
        MRGSLog.d("AdsEvents sendCampaignShowAction " + rollerId);
        // The campaign is stored in the shared history first, and only then is its show request,
        // carrying rollerId, queued.
        HistoryManager.getInstance().saveCampaign(campaign);
        MRGSTransferManager.addToSendingBuffer(AdvertisingCompleteRequest.newRequest(campaign.getId(),
                Optional.of(rollerId),
                UserAgentUtils.getUserAgent(context).orElse("")));
    }
}
