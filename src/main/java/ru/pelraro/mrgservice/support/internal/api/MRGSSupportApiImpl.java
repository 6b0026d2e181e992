/*
 * Sends each support request as a JSON POST body to an endpoint that MRGSHost builds for the app
 * id, handing the request to TransferManager.sendNow. The methods return nothing and read no reply
 * here. Both methods build their body the same way, from a small map of fields.
 */
package ru.pelraro.mrgservice.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSSupportApiImpl implements MRGSSupportApi {

    private final MRGSHost host;
    private final String appId;

    public MRGSSupportApiImpl(@NonNull final String appId, @NonNull final MRGSHost host) {
        this.appId = appId;
        this.host = host;
    }

    @Override
    public void cancelProfileDeletion(@NonNull final String userId, final long ticketId) {
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // The long is boxed and written as a JSON number, so ticket 42 for user "u1" sends
        // {"userId":"u1","ticketId":42}, with key order not fixed because the source is a HashMap.
        params.put("ticketId", ticketId);
        TransferManager.sendNow(new HttpRequest.Builder()
                .url(host.cancelProfileDeletion(appId))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, new JSONObject(params).toString()))
                .build()
        );
    }

    @Override
    public void deleteProfile(@NonNull final String userId, @NonNull final String deviceId) {
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // Both values are sent as JSON strings under "userId" and "deviceId".
        params.put("deviceId", deviceId);
        TransferManager.sendNow(new HttpRequest.Builder()
                .url(host.deleteProfile(appId))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, new JSONObject(params).toString()))
                .build()
        );
    }
}
