// Stand-in for Login with Amazon's AuthorizationManager (…api.authorization), not served. A sign-in
// opens {base}ap/oa in a browser, where base is the "amazon.api.url" setting (a system property),
// and ends only with the redirect the host hands to WorkflowActivity: "access_token" and
// "refresh_token", or "error" ("access_denied" is a cancel). getToken trades the refresh token
// for a new access token at {base}auth/o2/token. The tokens live in this process.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class AuthorizationManager {
    static volatile String accessToken;
    private static volatile String refreshToken;

    private AuthorizationManager() {
    }

    public static void authorize(AuthorizeRequest request) {
        StringBuilder scope = new StringBuilder();
        for (Scope s : request.scopes) {
            scope.append(scope.length() > 0 ? " " : "").append(s.getName());
        }
        Context context = request.context.getContext();
        Uri uri = Uri.parse(System.getProperty("amazon.api.url", "") + "ap/oa").buildUpon()
                .appendQueryParameter("scope", scope.toString())
                .appendQueryParameter("redirect_uri", "amzn://" + context.getPackageName()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void onRedirect(Uri redirect) {
        String error = redirect.getQueryParameter("error");
        // Every listener in the static RequestContext.LISTENERS gets each result, whichever
        // RequestContext registered it, and none is ever removed. The Login with Amazon SDK
        // instead delivers results to the listeners of their own request context.
        for (AuthorizeListener listener : RequestContext.LISTENERS) {
            if ("access_denied".equals(error)) {
                listener.onCancel(new AuthCancellation());
            } else if (error != null) {
                listener.onError(new AuthError(error, AuthError.ERROR_TYPE.ERROR_SERVER_REPSONSE));
            }
        }
        if (error == null) {
            accessToken = redirect.getQueryParameter("access_token");
            refreshToken = redirect.getQueryParameter("refresh_token");
            for (AuthorizeListener listener : RequestContext.LISTENERS) {
                listener.onSuccess(new AuthorizeResult(accessToken));
            }
        }
    }

    public static void getToken(Context context, Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        new Thread(() -> {
            if (refreshToken == null) {
                listener.onSuccess(new AuthorizeResult(null));
                return;
            }
            try {
                // Each call trades the refresh token at the server. The Login with Amazon SDK
                // hands back the cached access token while it is still valid.
                JSONObject reply = call("auth/o2/token", "grant_type=refresh_token&refresh_token=" + Uri.encode(refreshToken));
                accessToken = reply.optString("access_token", null);
                refreshToken = reply.optString("refresh_token", refreshToken);
                listener.onSuccess(new AuthorizeResult(accessToken));
            } catch (AuthError e) {
                listener.onError(e);
            }
        }).start();
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        accessToken = null;
        refreshToken = null;
        listener.onSuccess(null);
    }

    /**
     * POSTs the form (or GETs, when it is null) with the access token; a reply other than 200
     * JSON fails.
     */
    static JSONObject call(String path, String form) throws AuthError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("amazon.api.url", "") + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new AuthError("HTTP " + connection.getResponseCode(), AuthError.ERROR_TYPE.ERROR_SERVER_REPSONSE);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (AuthError e) {
            throw e;
        } catch (Exception e) {
            throw new AuthError(e.toString(), AuthError.ERROR_TYPE.ERROR_IO);
        }
    }
}
