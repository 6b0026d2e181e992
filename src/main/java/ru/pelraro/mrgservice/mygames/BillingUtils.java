/*
 * Builds the signed payment-page URL from a product Bundle and finds the auth token for the
 * mygames network among stored credentials. makeMarketLink keeps the query parameters already on
 * market_url and adds the app, user and platform fields, each non-empty optional field and a Unix
 * time. It formats them with MRGS.formatForHTTP and appends an MD5 hash over that query, a decoded
 * constant and the app secret. The token lookup reaches the credentials provider through
 * reflection, so it finds a token only when that class is present.
 */
package ru.pelraro.mrgservice.mygames;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSReflection;
import ru.pelraro.mrgservice.internal.functions.Provider;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BillingUtils {

    private static final String SOCIALS_PROVIDER = "ru.pelraro.mrgservice.internal.CredentialsProvider";
    private static final String NETWORK_MY_GAMES = "mygames";
    private static final String J_NETWORK = "network";
    private static final String J_TOKEN = "token";

    @Nullable
    public static String retrieveMyGamesAuthToken() {
        try {
            // A missing provider class, a null instance, no mygames entry or any thrown error all
            // end in null.
            if (MRGSReflection.isClassExists(SOCIALS_PROVIDER)) {
                Provider provider = (Provider) MRGSReflection
                        .createDeclaredInstance(SOCIALS_PROVIDER)
                        .getOriginalInstance();
                if (provider == null) {
                    return null;
                }
                List<Map<String, String>> list = (List<Map<String, String>>) provider.get();
                // The first credentials map whose network is mygames wins, and its token may
                // itself be null.
                for (Map<String, String> credentials : list) {
                    if (NETWORK_MY_GAMES.equals(credentials.get(J_NETWORK))) {
                        return credentials.get(J_TOKEN);
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    @NonNull
    static String makeMarketLink(@NonNull Bundle bundle) {
        String marketUrl = bundle.getString("market_url");
        String appId = bundle.getString("app_id");
        String userId = bundle.getString("user_id");
        String devPayload = bundle.getString("developer_payload");
        String authToken = bundle.getString("mygames_auth_token");
        String deviceId = bundle.getString("device_id");
        String country = bundle.getString("country");
        String lang = bundle.getString("language");
        String appVersion = bundle.getString("app_version_name");
        String appBuild = bundle.getString("app_version_code");

        Uri uri = Uri.parse(marketUrl);
        MRGSMap params = new MRGSMap();
        // Parameters already on market_url are copied first, and the fields put afterwards are
        // added alongside them.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("platform", "Android");

        // Optional fields are sent only when non-empty, so absent bundle values never appear as
        // empty parameters.
        if (MRGSStringUtils.isNotEmpty(devPayload))
            params.put("developerPayload", devPayload);
        if (MRGSStringUtils.isNotEmpty(authToken))
            params.put("mygamesAccessToken", authToken);
        if (MRGSStringUtils.isNotEmpty(deviceId))
            params.put("deviceId", deviceId);
        if (MRGSStringUtils.isNotEmpty(country))
            params.put("country", country);
        if (MRGSStringUtils.isNotEmpty(lang))
            params.put("language", lang);
        if (MRGSStringUtils.isNotEmpty(appVersion))
            params.put("appVersion", appVersion);
        if (MRGSStringUtils.isNotEmpty(appBuild))
            params.put("appBuild", appBuild);
        // The timestamp is part of the hashed query, so each link is signed for the moment it was
        // built.
        params.put("t", MRGS.timeUnix());

        String marketQuery = MRGS.formatForHTTP(params, null);
        String marketQueryHash = getHash(marketQuery);

        // Drops the original query and rebuilds it, so a market_url of path?x=1 becomes
        // path?<formatted params>&hash=<md5>, with the hash last and outside the signed part.
        return marketUrl.split("\\?")[0] + "?" + marketQuery + "&hash=" + marketQueryHash;
    }

    @NonNull
    private static String getHash(String params) {
        // The query, the decoded constant and the app secret are joined with '&' before hashing,
        // so changing their order or the separator changes every hash.
        return MRGS.md5(String.format("%s&%s&%s", params,
                MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT),
                MRGSApplication.instance().getAppSecret()));
    }
}
