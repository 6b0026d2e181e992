/*
 * Carries one HTTP reply: status code, reason message, ordered header pairs and optional body
 * text, plus the request that produced it. Responses are made only through Builder.build, which
 * requires a request, a non-negative code and a message; newBuilder starts a builder from an
 * existing response to make a modified copy.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class HttpResponse {
    final HttpRequest request;
    final int code;
    final String message;
    final List<MRGSPair<String, String>> headers;
    @Nullable final String body;

    HttpResponse(@NonNull Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        // The builder's list is taken by reference, so headers added to that builder after build
        // also appear in this response.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Nullable public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    /**
     * True only for 200 through 299: 204 gives true, while 199 and 300 give false.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public HttpRequest request() {
        return request;
    }

    public static class Builder {
        @Nullable HttpRequest request;
        /**
         * -1 marks an unset code, so build throws unless code was called with 0 or more.
         */
        int code = -1;
        String message;
        List<MRGSPair<String, String>> headers;
        @Nullable String body;

        public Builder() {
            headers = new ArrayList<>();
        }

        Builder(@NonNull HttpResponse response) {
            this.request = response.request;
            this.code = response.code;
            this.message = response.message;
            // A new list is made so headers added here leave the source response's list unchanged;
            // request and body are shared references.
            this.headers = new ArrayList<>(response.headers());
            this.body = response.body;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new MRGSPair<>(name, value));
            return this;
        }

        @NonNull
        public HttpResponse build() {
            if (request == null) {throw new IllegalStateException("request == null");}
            if (code < 0) {throw new IllegalStateException("code < 0: " + code);}
            if (message == null) {throw new IllegalStateException("message == null");}
            return new HttpResponse(this);
        }

        public Builder body(@Nullable String body) {
            this.body = body;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder request(HttpRequest request) {
            this.request = request;
            return this;
        }
    }
}
