/*
 * Immutable description of an HTTP request (URL, method, media type, ordered headers, optional
 * body and a persistent flag), made only through Builder. The builder checks each method against
 * its body using ApiUtils, and build() rejects a missing URL or media type. Fields are
 * package-private so ApiUtils.toJson and CallServerInterceptor read them directly. newBuilder
 * starts a changed copy without touching the original.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpRequest {
    final URL url;
    final Method method;
    final MediaType mediaType;
    final List<MRGSPair<String, String>> headers;
    final Body body;
    final boolean persistent;

    /**
     * The headers list is taken from the builder as is, not copied, whereas newBuilder copies it
     * into a fresh list.
     */
    HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        mediaType = builder.mediaType;
        headers = builder.headers;
        body = builder.body;
        persistent = builder.persistent;
    }

    @Nullable
    public Body body() {
        return body;
    }

    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    public MediaType mediaType() {
        return mediaType;
    }

    public Method method() {
        return method;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public boolean persistent() {
        return persistent;
    }

    public URL url() {
        return url;
    }

    /**
     * A request body is consumed by writing it to a stream; the create factories wrap a byte
     * array.
     */
    public static abstract class Body {


        public static Body create(@Nullable final MediaType contentType, String content) {
            // Strings are encoded as UTF-8 bytes.
            return create(contentType, content.getBytes(Charset.forName("utf-8")));
        }

        public static Body create(@Nullable final MediaType contentType, final byte[] content) {
            return create(contentType, content, 0, content.length);
        }

        /**
         * The slice is checked once here. The returned body keeps a reference to the array without
         * copying it, so later changes to the array change what is written. For example
         * create(type, data, 2, 3) writes data[2] through data[4] and reports a length of 3.
         */
        public static Body create(@Nullable final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
            if (content == null) {
                throw new NullPointerException("content == null");
            } else {
                ApiUtils.checkOffsetAndCount(content.length, offset, byteCount);
                return new Body() {
                    @Nullable
                    public MediaType contentType() {
                        return contentType;
                    }

                    public long contentLength() {
                        return byteCount;
                    }

                    public void writeTo(OutputStream outputStream) throws IOException {
                        outputStream.write(content, offset, byteCount);
                    }
                };
            }
        }

        /**
         * -1 means the length is unknown; bodies from create override this with their byte count.
         */
        public long contentLength() throws IOException {
            return -1L;
        }


        @Nullable
        public abstract MediaType contentType();

        public abstract void writeTo(OutputStream outputStream) throws IOException;

    }

    public static class Builder {

        private Method method;
        private MediaType mediaType;

        private List<MRGSPair<String, String>> headers;
        private Body body;
        private boolean persistent;

        @Nullable
        private URL url;

        /**
         * Defaults are GET with no body, APPLICATION_FORM, no headers and not persistent. The URL
         * has no default, so build() fails until one is set.
         */
        public Builder() {
            this.method = Method.GET;
            this.mediaType = MediaType.APPLICATION_FORM;
            this.headers = new ArrayList<>();
            this.persistent = false;
        }

        /**
         * Headers keep insertion order and duplicates are allowed.
         */
        public Builder addHeader(String key, String value) {
            headers.add(new MRGSPair<>(key, value));
            return this;
        }

        @NonNull
        public HttpRequest build() {

            if (url == null) {
                throw new IllegalStateException("url == null");
            }

            if (mediaType == null) {
                throw new IllegalStateException("MediaType == null");
            }

            return new HttpRequest(this);
        }

        /**
         * DELETE is given the empty body rather than none.
         */
        public Builder delete() {
            return method(Method.DELETE, ApiUtils.EMPTY_REQUEST);
        }

        public Builder get() {
            return method(Method.GET, null);
        }

        public Builder head() {
            return method(Method.HEAD, null);
        }

        /**
         * null is accepted here, but build() then throws.
         */
        public Builder mediaType(MediaType mediaType) {

            this.mediaType = mediaType;
            return this;
        }

        /**
         * Checks in order that the method is present, that its name is non-empty, that GET and
         * HEAD have no body, and that POST has one. So method(GET, body) and method(POST, null)
         * both throw, which is why post() passes the empty body.
         */
        public Builder method(Method method, @Nullable final Body body) {
            if (method == null) {
                throw new NullPointerException("method == null");
            } else if (method.toString().length() == 0) {
                throw new IllegalArgumentException("method.length() == 0");
            } else if (body != null && !ApiUtils.permitsRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            } else if (body == null && ApiUtils.requiresRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            } else {
                this.method = method;
                this.body = body;
                return this;
            }
        }

        public Builder persistent(boolean value) {
            this.persistent = value;
            return this;
        }

        public Builder post() {
            return post(ApiUtils.EMPTY_REQUEST);
        }

        public Builder post(final Body body) {
            return method(Method.POST, body);
        }

        /**
         * Syntax errors from URI.create already come out as IllegalArgumentException. A
         * MalformedURLException from toURL, for example for a relative URI, is rethrown as one
         * too.
         */
        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            } else {
                try {
                    return this.url(URI.create(url).toURL());
                } catch (IOException exception) {
                    throw new IllegalArgumentException(exception.getMessage(), exception.getCause());
                }
            }
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            } else {
                this.url = url;
                return this;
            }
        }

        /**
         * Copies the headers into a new list so headers added to this builder do not reach the
         * source request; the body object itself is shared.
         */
        Builder(HttpRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.mediaType = request.mediaType;
            this.headers = new ArrayList<>(request.headers);
            this.body = request.body;
            this.persistent = request.persistent;
        }

    }


}
