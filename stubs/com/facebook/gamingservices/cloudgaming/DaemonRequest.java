// Stand-in for the Facebook SDK's DaemonRequest (…gamingservices.cloudgaming), which is not served:
// only its callback, which gets the cloud host's answer (see InAppPurchaseLibrary).
package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

public final class DaemonRequest {
    private DaemonRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
