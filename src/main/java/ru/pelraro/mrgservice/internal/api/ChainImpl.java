/*
 * One immutable step of the interceptor chain, holding the request, the call, the full interceptor
 * list, the timeouts and the index of the interceptor it runs next. proceed builds the following
 * step at index + 1 and passes it to the interceptor at index. That interceptor may call proceed
 * again on the new step, possibly with a changed request. For a client with two interceptors plus
 * the server interceptor, steps 0, 1 and 2 run them in turn.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ChainImpl implements Interceptor.Chain {

    private final int readTimeout;
    private final int connectTimeout;
    private final HttpRequest request;
    private final Call call;
    private final List<Interceptor> interceptors;
    private final int index;

    public ChainImpl(@NonNull HttpRequest request,
                     @NonNull Call call,
                     @NonNull List<Interceptor> interceptors,
                     int connectTimeout,
                     int readTimeout,
                     int index) {
        this.request = request;
        this.call = call;
        this.interceptors = interceptors;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.index = index;
    }

    @Override
    public Call call() {
        return call;
    }

    @Override
    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    @Override
    public HttpResponse proceed(HttpRequest request) throws IOException {
        // Reached when the last interceptor calls proceed instead of answering itself.
        if (index >= interceptors.size()) throw new IndexOutOfBoundsException();

        // Call the next interceptor in the chain.
        Interceptor.Chain next = new ChainImpl(request, call, interceptors, connectTimeout, readTimeout, index + 1);
        Interceptor interceptor = interceptors.get(index);
        HttpResponse response = interceptor.intercept(next);

        // Confirm that the intercepted response isn't null.
        if (response == null) {
            throw new NullPointerException("interceptor " + interceptor + " returned null");
        }

        // Every response must carry a non-null body; CallServerInterceptor sets an empty string
        // when there is none.
        if (response.body() == null) {
            throw new IllegalStateException(
                    "interceptor " + interceptor + " returned a response with no body");
        }

        return response;
    }

    @Override
    public int readTimeoutMillis() {
        return readTimeout;
    }

    @Override
    public HttpRequest request() {
        return request;
    }
}
