/*
 * Holds the immutable settings parsed from the server config response. The private constructor
 * reads every field with lenient opt getters, so absent or mistyped keys yield defaults instead of
 * exceptions. The factory method from is the only way to build one, and the source JSON is also
 * kept as a string.
 */
package ru.pelraro.mrgservice.config;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * SDK config. Include all data from server configs request.
 */
@SuppressWarnings("WeakerAccess")
public final class MRGSConfig {

    /**
     * Fallbacks for when the JSON lacks a usable GDPR version or date; both constants hold the
     * same value.
     */
    static final int DEFAULT_GDPR_VERSION = 1591736400;
    static final int DEFAULT_GDPR_DATE = 1591736400;

    private static final String J_BUNDLE_ID = "bundleId";
    private static final String J_EXTERN_ID = "externId";
    private static final String J_GDPR_DATE = "gdprDate";
    private static final String J_GDPR_VERSION = "gdprVersion";
    private static final String J_MY_GAMES_LOCALE = "mygamesLocale";
    private static final String J_MY_TRACKER_SDK = "mytrackerSDK";
    private static final String J_PLATFORM_NUM = "platformNum";
    private static final String J_PLATFORM_TITLE = "platformTitle";
    private static final String J_TEST_PROJECT = "testProject";
    private final String bundleId;
    private final String externId;
    private final int gdprDate;
    private final int gdprVersion;
    private final boolean shouldUseLocaleForMyGames;
    private final String myTrackerApiKey;
    private final int platformNum;
    private final String platformTitle;
    private final boolean isTestProject;
    private final String originalJson;

    private MRGSConfig(@NonNull JSONObject json) {
        // For a missing key, optString yields an empty string rather than null, so the string
        // getters return "" when the server omits a field.
        this.bundleId = json.optString(J_BUNDLE_ID);
        this.externId = json.optString(J_EXTERN_ID);
        this.gdprDate = json.optInt(J_GDPR_DATE, DEFAULT_GDPR_VERSION);
        this.gdprVersion = json.optInt(J_GDPR_VERSION, DEFAULT_GDPR_VERSION);
        // Only a value of exactly 1 enables the flag, and a missing key reads as 0; for example 1
        // gives true, while 0, 2 or an absent key give false.
        this.shouldUseLocaleForMyGames = json.optInt(J_MY_GAMES_LOCALE) == 1;
        this.myTrackerApiKey = json.optString(J_MY_TRACKER_SDK);
        this.platformNum = json.optInt(J_PLATFORM_NUM);
        this.platformTitle = json.optString(J_PLATFORM_TITLE);
        // A missing or non-boolean value gives false.
        this.isTestProject = json.optBoolean(J_TEST_PROJECT);
        // This is a string snapshot taken at construction, so later changes to the JSONObject do
        // not reach it.
        this.originalJson = json.toString();
    }

    @NonNull
    static MRGSConfig from(@NonNull JSONObject json) {
        return new MRGSConfig(json);
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getExternId() {
        return externId;
    }

    public int getGdprDate() {
        return gdprDate;
    }

    public int getGdprVersion() {
        return gdprVersion;
    }

    public String getMyTrackerApiKey() {
        return myTrackerApiKey;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public int getPlatformNum() {
        return platformNum;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    public boolean isTestProject() {
        return isTestProject;
    }

    public boolean shouldUseLocaleForMyGames() {
        return shouldUseLocaleForMyGames;
    }
}
