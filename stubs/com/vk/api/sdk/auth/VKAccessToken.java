// Stand-in for the VK SDK's VKAccessToken (com.vk.api.sdk.auth), which is not served: the values a
// sign-in gave, and when; "expires_in" 0 never expires.
package com.vk.api.sdk.auth;

import com.vk.api.sdk.VKPreferencesKeyValueStorage;

import java.util.HashMap;
import java.util.Map;

public class VKAccessToken {
    private static final String[] KEYS = {"access_token", "user_id", "expires_in", "secret", "created"};
    public static final Companion Companion = new Companion();

    private final Map<String, String> params;

    public VKAccessToken(Map<String, String> params) {
        this.params = new HashMap<>(params);
        this.params.putIfAbsent("created", String.valueOf(System.currentTimeMillis()));
    }

    public int getUserId() {
        return Integer.parseInt(value("user_id", "0"));
    }

    public String getAccessToken() {
        return params.get("access_token");
    }

    public String getSecret() {
        return params.get("secret");
    }

    public long getCreated() {
        return Long.parseLong(value("created", "0"));
    }

    public boolean isValid() {
        long expiresIn = Long.parseLong(value("expires_in", "0"));
        return expiresIn <= 0 || getCreated() + expiresIn * 1000 > System.currentTimeMillis();
    }

    public void save(VKPreferencesKeyValueStorage storage) {
        for (String key : KEYS) {
            storage.put(key, params.get(key));
        }
    }

    private String value(String key, String fallback) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static final class Companion {
        /** The saved token, or null when none is saved. */
        public VKAccessToken restore(VKPreferencesKeyValueStorage storage) {
            Map<String, String> params = new HashMap<>();
            for (String key : KEYS) {
                params.put(key, storage.get(key));
            }
            return params.get("access_token") == null ? null : new VKAccessToken(params);
        }
    }
}
