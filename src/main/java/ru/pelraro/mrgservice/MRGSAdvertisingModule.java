/*
 * Keeps a list of advert instances and relays server answers for cross-promo checks to them.
 * Adverts register through addAdvertising and are later addressed by the returned index. init
 * publishes the module as the static instance and subscribes it to two transfer actions. Only
 * uploads whose SENDING_PARAMS carry cross_promo are handled. A valid response map goes to the
 * chosen advert's processContentCheck, and every failure path, including bad JSON, ends in that
 * advert's onLoadingError.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

class MRGSAdvertisingModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Null until init runs, which is what isInitialized reports.
     */
    private static MRGSAdvertisingModule self;
    private final ArrayList<MRGSAdvertImpl> _mrgsAdverts = new ArrayList<MRGSAdvertImpl>();

    /**
     * The list only grows, so the returned index stays valid as that advert's id.
     */
    int addAdvertising(MRGSAdvertImpl advert) {
        this._mrgsAdverts.add(advert);
        return this._mrgsAdverts.size() - 1;
    }

    MRGSAdvertImpl getAdvertising(int id) {
        return this._mrgsAdverts.get(id);
    }

    int getAdvertisingCount() {
        return this._mrgsAdverts.size();
    }

    @Override
    public String getBuild() {
        return MRGSAdvertisingVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getName() {
        return "MRGSAdvertisingModule";
    }

    static MRGSAdvertisingModule getInstance( ) {
        return self;
    }

    static boolean isInitialized() {
        return self != null;
    }

    @Override
    public String getVersion() {
        return MRGSAdvertisingVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getVersionString() {
        return this.getVersion() + ":" + this.getBuild();
    }

    @Override
    public boolean init(MRGService service, Bundle initParams, Bundle factoryParams) {
        // Set before the delegates are registered, so getInstance returns this module by the time
        // any transfer callback can reach it.
        self = this;

        MRGSIntegrationCheck.getInstance().advertisingEnabled();
        MRGSAdvertisingFactory.createMRGSAdvertising(false);
        service.registerTransferManagerDelegate("iuas_check_campaign", this);
        service.registerTransferManagerDelegate("iuas_test_campaign", this);
        return true;
    }

    @Override
    public void onAppStart(Activity context) {

    }

    @Override
    public void onAppStop(Activity context) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void uploadFailed(MRGSMap loadData, String error, MRGSMap uploadData) {
        // Other uploads passed to this delegate are ignored.
        if (isCrossPromoRequest(uploadData)) {
            MRGSLog.error("MRGSAdvertisingModule: " + error);
            if (this._mrgsAdverts.size() > 0) {
                // Defaults to the first advert; SENDING_PARAMS.advertisingid selects another only
                // when it is an Integer below the list size.
                MRGSAdvertImpl advertising = this._mrgsAdverts.get(0);
                Object index_object = uploadData.getFromPath("SENDING_PARAMS", "advertisingid");
                if (index_object instanceof Integer) {
                    int index =  (Integer) index_object ;
                    if (index < this._mrgsAdverts.size()) {
                        advertising =  this._mrgsAdverts.get(index);
                    }
                }
                if (advertising != null)
                    advertising.onLoadingError();
            }
        }
    }

    @Override
    public void uploadFinished(String loadData, MRGSMap uploadData) {
        if ( isCrossPromoRequest(uploadData) == false) return;

        MRGSMap map = MRGSJson.mapWithString(loadData);
        if (map == null) {
            // Unparseable JSON and a missing response key are both turned into loading errors via
            // uploadFailed.
            uploadFailed(null, "invalid loadData: " + (loadData == null ? "null" : loadData), uploadData);
            return;
        }

        if (!map.containsKey("response")) {
            uploadFailed(map, "response is null", uploadData);
            return;
        }

        if (this._mrgsAdverts.size() > 0) {
            MRGSAdvertImpl advertising = this._mrgsAdverts.get(0);
            Object index_object = uploadData.getFromPath("SENDING_PARAMS", "advertisingid");
            if (index_object instanceof Integer) {
                int index =  (Integer) index_object ;
                if (index < this._mrgsAdverts.size())
                    advertising = this._mrgsAdverts.get(index);
            }

            // A response_type of "roller" is refused. Any other type proceeds, but only a
            // map-valued response is processed; otherwise nothing is called.
            boolean isRoller = map.containsKey("response_type") && ("roller".equals(map.get("response_type")));
            if (isRoller) {
                uploadFailed(map, "roller not supported anymore", uploadData);
            } else {
                if (map.get("response") instanceof MRGSMap) {
                    MRGSMap response = (MRGSMap) map.get("response");
                    advertising.processContentCheck(response);
                }
            }
        }
    }

    /**
     * Null-safe: a null upload is never treated as cross-promo.
     */
    private boolean isCrossPromoRequest(@Nullable final MRGSMap uploadData) {
        return uploadData != null && uploadData.getFromPath("SENDING_PARAMS", "cross_promo") != null;
    }
}
