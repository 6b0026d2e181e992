/*
 * Wires the showcase into service startup and into transfer-manager replies. init takes the
 * showcase singleton and registers this module for two campaign action names. The first onAppStart
 * after init starts a content load. The upload callbacks act only on requests that carry showcase
 * sending parameters, passing a parsed "response" map or a failure on to the showcase.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.MRGSShowcaseImpl;

/**
 * @ingroup adapter
 * @brief Implement showcase module
 */
class MRGSShowcaseModule extends MRGSAdapterModule implements MRGSTransferManager.MRGSTransferManagerDelegate {
    private MRGSShowcaseImpl showcase;
    /**
     * Makes sure loadContent runs at most once per module instance, however often onAppStart is
     * called.
     */
    private boolean onAppStartCalled = false;

    @Override
    public String getName() {
        return "MRGSShowcaseModule";
    }

    @Override
    public String getVersion() {
        return MRGSShowcaseVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public String getBuild() {
        return MRGSShowcaseVersion.FRAMEWORK_BUILD;
    }

    private boolean isShowcaseRequest(@Nullable MRGSMap request) {
        // A request counts as showcase traffic only when the path SENDING_PARAMS then showcase
        // resolves to a non-null value; callbacks for other requests are ignored.
        return request != null && request.getFromPath("SENDING_PARAMS", "showcase") != null;
    }

    @Override
    public boolean init(MRGService service, Bundle adapterOptions, Bundle sdkOptions) {
        MRGSIntegrationCheck.getInstance().showcaseEnabled();
        showcase = (MRGSShowcaseImpl)MRGSShowcase.getInstance();
        // subscribe transfer manager
        service.registerTransferManagerDelegate("iuas_check_campaign", this);
        service.registerTransferManagerDelegate("iuas_test_campaign", this);
        return true;
    }

    @Override
    public void onAppStart(Activity activity) {
        // Before init the showcase is null and the flag stays false, so a later call after init
        // will still load.
        if (showcase == null || onAppStartCalled) {
            return;
        }

        showcase.loadContent(false);
        onAppStartCalled = true;
    }

    @Override
    public void uploadFailed(MRGSMap data, String error, MRGSMap request) {
        if (!isShowcaseRequest(request)) {
            return;
        }

        if (showcase != null) {
            showcase.onRequestFailure(data, error, request);
        }
    }

    @Override
    public void uploadFinished(String body, MRGSMap request) {
        if (!isShowcaseRequest(request)) {
            return;
        }

        // The body is parsed as JSON here. A "response" entry that is a map is
        // handed to processContentCheck; a non-map value is silently dropped.
        MRGSMap map = MRGSJson.mapWithString(body);
        // A body that does not parse, or has no "response" key, is reported as a failure with null
        // data.
        if (map != null && map.containsKey("response")) {
            if (showcase != null) {
                Object obj = map.get("response");
                if (obj instanceof MRGSMap) {
                    showcase.processContentCheck((MRGSMap)obj);
                }
            }
        } else {
            uploadFailed(null, "Response is null", request);
        }
    }
}
