/*
 * Keeps the latest server config and tells registered listeners when it changes. updateConfig only
 * triggers the request; the response comes back through the transfer-manager delegate methods,
 * where uploadFinished parses it and setConfig stores it before notifying listeners. Until a
 * response succeeds, getConfig returns null. Failures only log and leave any earlier config in
 * place.
 */
package ru.pelraro.mrgservice.config;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.TransferManager;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RemoteConfigImpl extends MRGSRemoteConfig implements MRGSTransferManager.MRGSTransferManagerDelegate {

    @Nullable
    private MRGSConfig config = null;
    private final List<OnUpdateConfigListener> listeners = new ArrayList<>();

    RemoteConfigImpl() {}

    private void notifyUpdate() {
        if (config != null) {
            // Iterating over a copy lets a listener add or remove listeners inside onConfigUpdated
            // without a ConcurrentModificationException on the live list.
            List<OnUpdateConfigListener> copyListeners = new ArrayList<>(listeners);
            for (OnUpdateConfigListener listener : copyListeners) {
                listener.onConfigUpdated(config);
            }
        }
    }

    private void setConfig(@NonNull MRGSConfig config) {
        this.config = config;
        notifyUpdate();
    }

    @Override
    public void addOnUpdateConfigListener(@Nullable OnUpdateConfigListener listener) {
        if (listener != null) {
            // Duplicates are not checked, so a listener added twice is notified twice. A newly
            // added listener is not called with a config that is already loaded.
            listeners.add(listener);
        }
    }

    @Nullable
    @Override
    public MRGSConfig getConfig() {
        return config;
    }

    @Override
    public boolean hasConfig() {
        return config != null;
    }

    @Override
    public boolean removeOnUpdateConfigListener(@NonNull OnUpdateConfigListener listener) {
        // Removes one occurrence and returns whether the listener was present.
        return listeners.remove(listener);
    }

    @Override
    public void updateConfig() {
        TransferManager.serviceApi().config();
    }

    @Override
    public void uploadFailed(MRGSMap data, String message, MRGSMap urlParams) {
        MRGSLog.vp(MRGSRemoteConfig.TAG + " update config, failed: " + message);
    }

    @Override
    public void uploadFinished(String results, MRGSMap urlParams) {
        MRGSMap dataMap = MRGSJson.mapWithString(results);
        // Results that cannot be parsed, or that lack an action key, are dropped silently without
        // calling uploadFailed.
        if (dataMap == null || dataMap.valueForKey("action") == null) {
            return;
        }
        if (!dataMap.containsKey("response")) {
            uploadFailed(null, "response is null", urlParams);
            return;
        }
        MRGSMap response = (MRGSMap) dataMap.get("response");
        if (response == null || response.isEmpty()) {
            uploadFailed(null, "response is null", urlParams);
            return;
        }

        try {
            MRGSConfig config = MRGSConfig.from(new JSONObject(response.asJsonString()));
            setConfig(config);
            MRGSLog.vp(MRGSRemoteConfig.TAG + " update config, successful: " + config.getOriginalJson());
        } catch (JSONException e) {
            // A response that cannot be rebuilt as JSON is reported like any other failure, and
            // the previous config stays unchanged.
            uploadFailed(null, e.getMessage(), urlParams);
        }
    }
}
