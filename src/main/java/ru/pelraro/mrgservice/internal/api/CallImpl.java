/*
 * Runs one request through the client's interceptors and then a CallServerInterceptor that
 * performs the network exchange. execute builds the chain at index 0 with the client's connect and
 * read timeouts, and each ChainImpl step hands the request to the next interceptor.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CallImpl implements Call {

    private final RestClient client;
    private final HttpRequest originalRequest;

    CallImpl(@NonNull RestClient client, @NonNull HttpRequest originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
    }

    @Override
    public HttpResponse execute() throws IOException {
        return getResponseWithInterceptorChain();
    }

    HttpResponse getResponseWithInterceptorChain() throws IOException {
        // Build a full stack of interceptors.
        List<Interceptor> interceptors = new ArrayList<>(client.interceptors());
        interceptors.add(new CallServerInterceptor());

        return new ChainImpl(originalRequest, this, interceptors, client.connectTimeout, client.readTimeout, 0)
                .proceed(originalRequest);
    }

    @Override
    public HttpRequest request() {
        return originalRequest;
    }

}
