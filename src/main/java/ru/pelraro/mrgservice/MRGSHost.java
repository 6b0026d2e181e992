package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

/**
 * The URLs of the service's server, built from the base URL the game starts the service with
 * (the "host" start option). The service's own calls go to {base}api/{appId}/{endpoint}, so the
 * path after the app id names the action.
 */
public final class MRGSHost {
    private final String base;

    MRGSHost(@NonNull String baseUrl) {
        base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * The base URL with its scheme, ending with "/".
     */
    public String getMRGSHost() {
        return base;
    }

    /**
     * The base URL without its scheme, ending with "/".
     */
    public String getHost() {
        int schemeEnd = base.indexOf("://");
        return schemeEnd >= 0 ? base.substring(schemeEnd + 3) : base;
    }

    /**
     * The URL of an endpoint such as "/event/custom/add/".
     */
    public String makeEndpoint(String appId, String endpoint) {
        return base + "api/" + appId + (endpoint.startsWith("/") ? endpoint : "/" + endpoint);
    }

    public String getGEO() {
        return base + "geo/";
    }

    public String getOauth() {
        return base + "oauth/token/";
    }

    public String getConfig(String appId) {
        return makeEndpoint(appId, "/config/");
    }

    public String getMetrics(String appId) {
        return makeEndpoint(appId, "/event/metrics/add/");
    }

    public String products(String appId) {
        return makeEndpoint(appId, "/billing/products/");
    }

    public String deleteProfile(String appId) {
        return makeEndpoint(appId, "/support/deleteProfile/");
    }

    public String cancelProfileDeletion(String appId) {
        return makeEndpoint(appId, "/support/cancelProfileDeletion/");
    }

    public String checkEmail(String appId) {
        return makeEndpoint(appId, "/coppa/checkEmail/");
    }

    public String createEmail(String appId) {
        return makeEndpoint(appId, "/coppa/createEmail/");
    }
}
