/*
 * Sends the COPPA email check and create requests to the MRGS host and passes the JSON under the
 * "response" key to a callback. Both public methods share one RestClient, built lazily from the
 * app id and secret providers with retry and auth interceptors, and published through a volatile
 * field with double-checked locking. Each call blocks on the HTTP execution and then runs the
 * callback on that same thread. Every failure, from empty credentials to a bad HTTP status or
 * malformed JSON, ends in onFailure instead of reaching the caller.
 */
package ru.pelraro.mrgservice.coppa.internal.api;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.internal.api.RetryRequestInterceptor;
import ru.pelraro.mrgservice.internal.auth.AuthCenterImpl;
import ru.pelraro.mrgservice.internal.auth.AuthHeaderProvider;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Provider;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaApiImpl implements CoppaApi {

    /**
     * Key of the payload in every reply; a body without it is reported as a failure.
     */
    private static final String J_RESPONSE = "response";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_TOKEN = "token";

    @NonNull
    private final Provider<String> appIdProvider;
    @NonNull
    private final Provider<String> appSecretProvider;

    @NonNull
    private final MRGSHost host;
    /**
     * Null until the first request needs it; volatile so that a client built on one thread is seen
     * fully built on others.
     */
    @Nullable
    private volatile RestClient restClient;

    public CoppaApiImpl(@NonNull final Provider<String> appIdProvider,
                        @NonNull final Provider<String> appSecretProvider) {
        this.appIdProvider = appIdProvider;
        this.appSecretProvider = appSecretProvider;

        // The host is read once here and used for every URL and for the auth center.
        this.host = MRGService.getMRGSHost();
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private RestClient createRestClient() throws IllegalArgumentException {
        final String appId = this.appIdProvider.get();
        if (MRGSStringUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("App id cannot be null or empty");
        }
        final String appSecret = this.appSecretProvider.get();
        if (MRGSStringUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("App secret cannot be null or empty");
        }
        final AuthCenterImpl authCenter = new AuthCenterImpl(appId, appSecret, this.host);
        return new RestClient.Builder()
                .addInterceptor(new RetryRequestInterceptor())
                .addInterceptor(new AuthHeaderProvider(authCenter))
                .build();
    }

    @SuppressWarnings("SameParameterValue")
    @NonNull
    private RestClient getRestClient() throws IllegalArgumentException {
        // A single volatile read on the fast path; once the field is set, the lock is not taken
        // again.
        RestClient restClient = this.restClient;

        if (restClient == null) {
            // Double-checked locking, so the client is created only once
            synchronized (this) {
                restClient = this.restClient;
                if (restClient == null) {
                    // Assigned only after createRestClient returns, so a build that throws leaves
                    // the field null.
                    this.restClient = restClient = createRestClient();
                }
            }
        }

        return restClient;
    }

    @Override
    public void checkEmail(@NonNull final List<String> tokens,
                           @NonNull final Callback<JSONArray> callback) {
        try {
            // Create & fill request body
            final JSONObject tokensBody = new JSONObject();
            final JSONArray tokensArray = new JSONArray();
            for (final String token : tokens) {
                tokensArray.put(token);
            }
            tokensBody.putOpt(PARAM_TOKEN, tokensArray);

            // Get REST API client
            final RestClient client = getRestClient();

            // Create http things
            final String url = this.host.checkEmail(this.appIdProvider.get());
            // The JSON text is posted as is under the form media type; only createEmail sends
            // key=value encoding.
            final HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_FORM, tokensBody.toString());
            final HttpRequest request = new HttpRequest.Builder()
                    .url(url)
                    .post(body)
                    .build();

            final HttpResponse response = client.newCall(request).execute();
            // A non-successful status becomes a failure that carries the code and message, and the
            // body is not parsed.
            if (!response.isSuccessful()) {
                final int code = response.code();
                final String message = response.message();
                throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + message);
            }
            final String responseBody = response.body();
            if (MRGSStringUtils.isEmpty(responseBody)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            // Malformed JSON throws here and is turned into a failure by the catch below.
            final JSONObject responseJson = new JSONObject(responseBody);
            if (!responseJson.has(J_RESPONSE)) {
                throw new IllegalArgumentException("Response is null");
            }

            // getJSONArray throws when "response" is not an array, and that also reaches
            // onFailure.
            callback.onSuccess(responseJson.getJSONArray(J_RESPONSE));
        } catch (Throwable throwable) {
            callback.onFailure(new Exception(throwable.getMessage(), throwable));
        }
    }

    @Override
    public void createEmail(@NonNull final String email,
                            @NonNull final Callback<JSONObject> callback) {
        try {

            // Get REST API client
            final RestClient client = getRestClient();

            // Create http things
            final String url = this.host.createEmail(this.appIdProvider.get());
            final HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_FORM,
                    PARAM_EMAIL + "=" + URLEncoder.encode(String.valueOf(email), "UTF-8"));
            final HttpRequest request = new HttpRequest.Builder()
                    .url(url)
                    .post(body)
                    .build();

            final HttpResponse response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                final int code = response.code();
                final String message = response.message();
                throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + message);
            }
            final String responseBody = response.body();
            if (MRGSStringUtils.isEmpty(responseBody)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            final JSONObject responseJson = new JSONObject(responseBody);
            if (!responseJson.has(J_RESPONSE)) {
                throw new IllegalArgumentException("Response is null");
            }

            // Unlike checkEmail, the reply must hold an object under "response"; an array there
            // fails in getJSONObject.
            callback.onSuccess(responseJson.getJSONObject(J_RESPONSE));
        } catch (Throwable throwable) {
            callback.onFailure(new Exception(throwable.getMessage(), throwable));
        }
    }
}
