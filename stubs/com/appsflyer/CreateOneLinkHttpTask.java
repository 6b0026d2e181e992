// Stand-in for AppsFlyer's link task (not served here): only its listener type.
package com.appsflyer;

public final class CreateOneLinkHttpTask {
    private CreateOneLinkHttpTask() {
    }

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
