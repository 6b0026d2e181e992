package com.my.target;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad networks of a mediation section, each as the server described it.
 */
public final class MediationResult {

    @NonNull
    final List<JSONObject> networks = new ArrayList<>();

    /**
     * @return whether there is any network to ask
     */
    public boolean isValid() {
        return !networks.isEmpty();
    }
}
