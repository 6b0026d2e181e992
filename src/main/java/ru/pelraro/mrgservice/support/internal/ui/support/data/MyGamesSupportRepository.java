/*
 * Implements the support Repository over HTTP. auth builds a JSON body from its arguments and the
 * stored support params, then posts it with a RestClient on a background thread. The reply is
 * parsed into an Auth and handed back on the UI thread as either onResponse or onFailure. The
 * returned Disposable only suppresses that callback; the request itself still runs to the end.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Talks to the support server: the user's credentials, with the text and extra parameter of the
 * screen, are exchanged for the code that opens the support page.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MyGamesSupportRepository implements Repository {
    private final MyComSupportParams params;
    /**
     * One client per repository, reused by every auth call.
     */
    private final RestClient client = new RestClient();

    public MyGamesSupportRepository(@NonNull MyComSupportParams params) {
        this.params = params;
    }

    /**
     * POSTs {game_id, project, theme, lang, text, extra, credentials} as JSON to the url; the reply
     * {code, expires} goes to the callback on the UI thread.
     */
    @Override
    public Disposable auth(@NonNull String url,
                           @NonNull String gameId,
                           @NonNull String projectName,
                           @NonNull MRGSMyComSupport.WidgetTheme theme,
                           @Nullable String language,
                           @NonNull List<MRGSMap> credentials,
                           @NonNull final Callback<Auth> callback) {
        final Map<String, Object> body = new HashMap<>();
        body.put("game_id", gameId);
        body.put("project", projectName);
        body.put("theme", theme.name().toLowerCase(Locale.US));
        body.put("lang", language);
        body.put("text", params.getText());
        body.put("extra", params.getExtraParam());
        // The credential list is wrapped in a JSONArray, so it is written as an array inside the
        // body.
        body.put("credentials", new JSONArray(credentials));
        final HttpRequest request = new HttpRequest.Builder()
                .url(url)
                .mediaType(MediaType.APPLICATION_JSON)
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, new JSONObject(body).toString()))
                .build();
        // A one-element array lets the background Runnable, the UI Runnable and the Disposable
        // share one mutable flag. The flag is checked on the UI thread, so a dispose made there
        // before the posted Runnable runs stops the callback.
        final boolean[] disposed = {false};
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                Response<Auth> response = null;
                Throwable error = null;
                try {
                    HttpResponse http = client.newCall(request).execute();
                    // An unsuccessful status is thrown as an IOException so it joins parse errors
                    // on the onFailure path. Its message carries the code and the reason, e.g.
                    // "HTTP 503 Service Unavailable".
                    if (!http.isSuccessful()) {
                        throw new IOException("HTTP " + http.code() + " " + http.message());
                    }
                    JSONObject json = new JSONObject(http.body());
                    // A missing code becomes null and a missing expires becomes 0. A successful
                    // reply without these fields therefore still arrives as onResponse, and the
                    // caller must check the code.
                    response = Response.success(http.code(), new Auth(json.optString("code", null), json.optInt("expires")));
                } catch (Exception e) {
                    error = e;
                }
                final Response<Auth> result = response;
                final Throwable failure = error;
                MRGSThreadUtil.invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose the result is dropped silently, and neither callback
                        // method runs.
                        if (disposed[0]) {
                            return;
                        }
                        if (result != null) {
                            callback.onResponse(result);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        });
        return new Disposable() {
            @Override
            public void dispose() {
                disposed[0] = true;
            }
        };
    }
}
