package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the mediation section of the ad JSON: the ad networks to ask, in order, under "networks".
 */
public final class MediationEngine {

    /**
     * Marks the engine that a mediation result is for.
     */
    public interface MediationListener {
    }

    private MediationEngine() {
    }

    /**
     * The networks read do not depend on the listener, request params, config or context.
     */
    @NonNull
    public static MediationEngine newEngine(@NonNull MediationListener listener, @NonNull AdRequestParams customParams,
                                            @NonNull AdConfig config, @NonNull Context context) {
        return new MediationEngine();
    }

    /**
     * @return the networks, or null when the section has no "networks" array
     */
    @Nullable
    public MediationResult parseMediation(@NonNull JSONObject json) {
        JSONArray networks = json.optJSONArray("networks");
        if (networks == null) {
            return null;
        }
        MediationResult result = new MediationResult();
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            if (network != null) {
                result.networks.add(network);
            }
        }
        return result;
    }
}
