package ru.pelraro.mrgservice.facebook.api;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.facebook.mobile.data.Token;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NO_CONNECTION;

/**
 * A Graph call, with the token if given; the reply (a map) or the error reaches the handler on the main
 * thread. An error without a reply is no connection (57), one the Graph reported an API error (55).
 */
abstract class Graph {
    private final GraphRequest request;

    /**
     * @param params names and values of the call's parameters, in turn
     */
    Graph(@Nullable Token token, String path, HttpMethod method, String... params) {
        Bundle bundle = new Bundle();
        if (token != null) {
            bundle.putString("access_token", token.getToken());
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            bundle.putString(params[i], params[i + 1]);
        }
        request = new GraphRequest(null, path, bundle, method, this::onCompleted);
    }

    final void execute() {
        request.executeAsync();
    }

    private void onCompleted(GraphResponse response) {
        if (response.getError() == null) {
            onSuccess(MRGSJson.mapWithString(response.getJSONObject().toString()));
        } else {
            onError(new MRGSError(response.getError().getErrorCode() < 0 ? ERROR_NO_CONNECTION : ERROR_API, response.getError().getErrorMessage()));
        }
    }

    abstract void onSuccess(MRGSMap reply);

    abstract void onError(MRGSError error);
}
