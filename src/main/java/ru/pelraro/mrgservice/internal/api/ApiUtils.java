/*
 * Shared request helpers: range and timeout checks, the method rules that HttpRequest.Builder
 * enforces for bodies, and a JSON round trip for HttpRequest. toJson stores the method and media
 * type as enum ordinals and the body as Base64, and fromJson reads them back under the same keys.
 * The two must therefore change together, and reordering the Method or MediaType constants changes
 * how stored JSON is read back.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ApiUtils {
    //Bad input params
    public static final int HTTP_BAD_INPUT_PARAMS = 400;

    //User unauthorized
    public static final int HTTP_AUTH_ERROR = 405;

    //Server action not found
    public static final int HTTP_ACTION_NO_FOUND = 404;

    //Success
    public static final int HTTP_OK = 200;

    //JSON
    private static final String J_REQUEST_URL = "url";
    private static final String J_REQUEST_METHOD = "method";
    private static final String J_REQUEST_MEDIA_TYPE = "media_type";
    private static final String J_REQUEST_PERSISTENT = "persistent";
    private static final String J_REQUEST_BODY = "body";

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * A zero-length body with no media type, used where a method needs or allows a body but there
     * is nothing to send, as in post() and delete().
     */
    public static final HttpRequest.Body EMPTY_REQUEST = HttpRequest.Body.create(null, EMPTY_BYTE_ARRAY);

    private ApiUtils() {

    }

    /**
     * OR-ing offset and count gives a negative result when either one is negative. Comparing
     * length - offset with count avoids the overflow that offset + count could hit. For length 10,
     * offset 4 and count 7, the check 6 < 7 throws.
     */
    public static void checkOffsetAndCount(long length, long offset, long count) {
        if ((offset | count) < 0 || offset > length || length - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Converts to milliseconds and rejects values that do not fit an int, or that are positive but
     * round down to 0 ms, such as 500 microseconds. A timeout of 0 is accepted and returns 0.
     */
    public static int checkTimeout(@NonNull String name, long timeout, TimeUnit unit) {
        if (timeout < 0) {
            throw new IllegalArgumentException(name + " < 0");
        } else if (unit == null) {
            throw new NullPointerException("unit == null");
        } else {
            long millis = unit.toMillis(timeout);
            if (millis > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(name + " too large.");
            } else if (millis == 0L && timeout > 0L) {
                throw new IllegalArgumentException(name + " too small.");
            } else {
                return (int)millis;
            }
        }
    }

    @NonNull
    public static HttpRequest fromJson(@NonNull JSONObject json) throws MalformedURLException {

        URL url = new URL(json.optString(J_REQUEST_URL));
        // A missing key yields -1, and an ordinal outside the enum, -1 included, makes the array
        // lookup throw ArrayIndexOutOfBoundsException.
        Method method = Method.values()[json.optInt(J_REQUEST_METHOD, -1)];
        MediaType mediaType = MediaType.values()[json.optInt(J_REQUEST_MEDIA_TYPE, -1)];
        boolean persistent = json.optBoolean(J_REQUEST_PERSISTENT, false);

        HttpRequest.Body body = null;
        // "-1" marks an absent body, matching toJson, which writes this key only when the request
        // has a body.
        String bodyStr = json.optString(J_REQUEST_BODY, "-1");
        if (!bodyStr.equals("-1")) {
            body = HttpRequest.Body.create(mediaType, Base64.decode(bodyStr, Base64.DEFAULT));
        }

        return new HttpRequest.Builder()
                .url(url)
                .mediaType(mediaType)
                .method(method, body)
                .persistent(persistent)
                .build();
    }

    /**
     * GET and HEAD may not carry a body; any other method name may.
     */
    public static boolean permitsRequestBody(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static boolean requiresRequestBody(@NonNull String method) {
        return method.equals("POST");
    }

    @NonNull
    public static JSONObject toJson(@NonNull HttpRequest request) throws JSONException, IOException {
        //url + media type + method + persistent + body
        JSONObject json = new JSONObject();
        json.put(J_REQUEST_URL, request.url().toString());
        json.put(J_REQUEST_MEDIA_TYPE, request.mediaType().ordinal());
        json.put(J_REQUEST_METHOD, request.method().ordinal());
        json.put(J_REQUEST_PERSISTENT, request.persistent);

        if (request.body() != null) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            request.body().writeTo(byteArrayOutputStream);

            byte[] data = byteArrayOutputStream.toByteArray();
            String bodyStr = Base64.encodeToString(data, Base64.DEFAULT);
            json.put(J_REQUEST_BODY, bodyStr);
        }

        return json;
    }
}
