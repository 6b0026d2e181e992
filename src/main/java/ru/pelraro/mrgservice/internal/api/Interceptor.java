package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * A step of a call: it may change the request, hand it on through the chain and change the response.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException;

        int connectTimeoutMillis();

        int readTimeoutMillis();

        Call call();
    }
}
