// Stand-in for the VK SDK's VKApiManager (com.vk.api.sdk), which is not served: a method is a GET
// of {base}method/{name} with its arguments, the version and the token, where base is the
// "vk.api.url" setting (a system property). A reply with "error" fails; error_code 5 (the token is
// no longer valid) also tells the token-expired handlers.
package com.vk.api.sdk;

import android.net.Uri;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VKApiManager {
    private final VKApiConfig config = new VKApiConfig();

    public VKApiConfig getConfig() {
        return config;
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws InterruptedException, IOException, VKApiException {
        Uri.Builder uri = Uri.parse(System.getProperty("vk.api.url", "")).buildUpon().appendEncodedPath("method/" + call.method);
        for (Map.Entry<String, String> arg : call.args.entrySet()) {
            uri.appendQueryParameter(arg.getKey(), arg.getValue());
        }
        uri.appendQueryParameter("v", call.version);
        VKAccessToken token = VK.token();
        if (token != null) {
            uri.appendQueryParameter("access_token", token.getAccessToken());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        String body;
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject error;
        try {
            error = new JSONObject(body).optJSONObject("error");
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
        if (error != null) {
            if (error.optInt("error_code") == 5) {
                VK.onTokenExpired();
            }
            throw new VKApiException(error.optString("error_msg"));
        }
        return parser.parse(body);
    }
}
