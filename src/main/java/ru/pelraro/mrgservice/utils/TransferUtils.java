/*
 * Turns an HttpRequest into a nested MRGSMap. A GET map holds the action and the query parameters,
 * a POST map holds the decoded JSON body, and both sit under params. retrieveAction and
 * retrieveQuery read the URL, and retrieveBody decodes the body. A JSON array body is kept only
 * for one action. A body that is absent, not JSON or unparsable becomes an empty map.
 */
package ru.pelraro.mrgservice.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferUtils {
    private static final String KEY_ACTION = "action";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_GET = "GET";
    private static final String KEY_POST = "POST";

    private TransferUtils() {}

    @NonNull
    @VisibleForTesting
    static String retrieveAction(@NonNull final URL url) {
        // The leading slash makes element 0 empty, so the first two path segments are skipped and
        // the rest are joined with underscores. For example, "/a/b/event/metrics/add" gives
        // "event_metrics_add", and three or fewer elements give "".
        final String[] urls = url.getPath().split("/");
        return urls.length <= 3 ? "" : MRGSStringUtils.join("_", Arrays.copyOfRange(urls, 3, urls.length));
    }

    @NonNull
    private static MRGSMap parseArray(final String action, final MRGSList array) {
        // Only this action's array body is kept, wrapped with the name "metrics"; arrays for any
        // other action become an empty map.
        if ("event_metrics_add".equals(action)) {
            return new MRGSMap("metrics", array);
        }

        return new MRGSMap();
    }

    private static MRGSMap retrieveBody(@NonNull final HttpRequest request) {
        final HttpRequest.Body body = request.body();
        if (body == null) {
            return new MRGSMap();
        }

        if (body.contentType() != MediaType.APPLICATION_JSON) {
            return new MRGSMap();
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            body.writeTo(outputStream);
            final String json = outputStream.toString("utf-8");
            if (MRGSStringUtils.isEmpty(json)) {
                return new MRGSMap();
            }

            if (json.startsWith("{")) {
                return MRGSJson.mapWithString(json);
            } else if (json.startsWith("[")) {
                return parseArray(retrieveAction(request.url()), MRGSJson.listWithString(json));
            }
        } catch (Exception e) {
            // Any write or parse failure closes the stream and falls through to the empty map
            // below.
            MRGSStreamUtils.closeSilently(outputStream);
        }

        return new MRGSMap();
    }

    @NonNull
    private static Map<Object, Object> retrieveQuery(@NonNull final URL url) {
        final Map<Object, Object> result = new MRGSMap();
        final String query = url.getQuery();

        if (MRGSStringUtils.isNotEmpty(query)) {
            for (String param : query.split("&")) {
                // Neither keys nor values are URL-decoded, and for "a=b=c" the kept value is "b".
                final String[] values = param.split("=");
                // a parameter without a value ("key" or "key=") maps to an empty string
                result.put(values[0], values.length > 1 ? values[1] : "");
            }
        }
        return result;
    }

    @NonNull
    public static MRGSMap toMRGSMap(@NonNull final HttpRequest httpRequest){
        final Map getParams = new MRGSMap();
        getParams.put(KEY_ACTION, retrieveAction(httpRequest.url()));
        // Query parameters are added after action, so a query key named action replaces the value
        // taken from the path.
        getParams.putAll(retrieveQuery(httpRequest.url()));

        final Map params = new MRGSMap();
        params.put(KEY_GET, getParams);
        params.put(KEY_POST, retrieveBody(httpRequest));

        return new MRGSMap(KEY_PARAMS, params);
    }
}
