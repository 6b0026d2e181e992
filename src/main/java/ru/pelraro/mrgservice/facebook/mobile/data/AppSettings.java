package ru.pelraro.mrgservice.facebook.mobile.data;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * The "Facebook" options: "enable" ("true"), the Facebook "appId", and "isCloud", which the module
 * sets from the billing option.
 */
public class AppSettings {
    private final boolean enabled;
    private final String appId;
    private final boolean cloud;

    public AppSettings(@NonNull Bundle params, @NonNull String encryptString) {
        enabled = Boolean.parseBoolean(params.getString("enable", "false"));
        appId = params.getString("appId");
        cloud = params.getBoolean("isCloud");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isValid() {
        return MRGSStringUtils.isNotEmpty(appId);
    }

    public boolean isCloud() {
        return cloud;
    }
}
