// Stand-in for the Facebook SDK's GraphRequest (com.facebook), which is not served: a plain HTTP
// call of {base}{graphPath}, where base is the "facebook.graph.url" setting (a system property),
// with the parameters (and the token's access_token) in the query, or as a form for POST. A reply
// with "error" ({code, message}), an HTTP error or no JSON is the response's error.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        Uri.Builder query = new Uri.Builder();
        for (String key : parameters.keySet()) {
            query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (accessToken != null) {
            query.appendQueryParameter("access_token", accessToken.getToken());
        }
        String params = query.build().getEncodedQuery();
        String url = System.getProperty("facebook.graph.url", "") + graphPath;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(httpMethod == HttpMethod.POST || params == null ? url : url + "?" + params).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (httpMethod == HttpMethod.POST && params != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONObject error = json.optJSONObject("error");
                if (error == null && code >= 400) {
                    error = new JSONObject().put("code", code).put("message", "HTTP " + code);
                }
                return error == null ? new GraphResponse(json, null)
                        : new GraphResponse(null, new FacebookRequestError(error.optInt("code"), error.optString("message")));
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
    }

    /** Calls off the main thread; the callback gets the response on the main thread. */
    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = executeAndWait();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
            }
        }).start();
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
