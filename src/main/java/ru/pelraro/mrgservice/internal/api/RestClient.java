/*
 * Holds the connect and read timeouts and the interceptor list used to create calls; newCall pairs
 * this client with a request in a CallImpl. Instances are made through Builder, which starts from
 * 10-second defaults, and newBuilder copies an existing client's settings so a variant can be made
 * without changing the original.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestClient implements Call.Factory {
    /**
     * 10 * 1000 = 10000 milliseconds, that is, 10 seconds.
     */
    private static final int DEFAULT_READ_TIMEOUT        = 10 * 1000;
    private static final int DEFAULT_CONNECT_TIMEOUT     = 10 * 1000;

    final int connectTimeout;
    final int readTimeout;
    final List<Interceptor> interceptors;

    public RestClient() {
        this(new Builder());
    }

    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public Call newCall(HttpRequest request) {
        return new CallImpl(this, request);
    }

    public int readTimeoutMillis() {
        return readTimeout;
    }

    RestClient(@NonNull Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        // unmodifiableList is a read-only view over the builder's list, so callers of
        // interceptors() cannot add to it, but interceptors added later to the same builder still
        // show up here.
        this.interceptors = Collections.unmodifiableList(builder.interceptors);
    }

    public static final class Builder {
        final List<Interceptor> interceptors;
        int connectTimeout;
        int readTimeout;

        public Builder() {
            interceptors = new ArrayList<>();
            connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            readTimeout = DEFAULT_READ_TIMEOUT;
        }

        Builder(@NonNull RestClient restClient) {
            this.connectTimeout = restClient.connectTimeout;
            this.readTimeout = restClient.readTimeout;
            interceptors = new ArrayList<>();
            // Copying into a new list keeps this builder's additions out of the source client.
            interceptors.addAll(restClient.interceptors);
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor == null) throw new IllegalArgumentException("interceptor == null");
            interceptors.add(interceptor);
            return this;
        }

        @NonNull
        public RestClient build() {
            return new RestClient(this);
        }

        @NonNull
        public Builder connectTimeout(long timeout, @NonNull TimeUnit unit) {
            connectTimeout = ApiUtils.checkTimeout("connectTimeout", timeout, unit);
            return this;
        }

        /**
         * Returns the live list, so additions made through it skip the null check in
         * addInterceptor.
         */
        public List<Interceptor> interceptors() {
            return interceptors;
        }

        @NonNull
        public Builder readTimeout(long timeout, @NonNull TimeUnit unit) {
            readTimeout = ApiUtils.checkTimeout("readTimeout", timeout, unit);
            return this;
        }
    }
}
