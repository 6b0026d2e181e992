/*
 * Last step of the interceptor chain. It opens an HttpURLConnection wrapped by Firebase
 * Performance instrumentation, applies the chain's timeouts, the request method and headers,
 * writes any body, and turns the reply into an HttpResponse. It never calls chain.proceed, so
 * nothing after it in the list runs. The response carries the status code, the message, the first
 * value of each header and, only for HTTP 200, the body text; other codes get an empty body.
 * Failures are logged and surface as IOException, and performRequest disconnects the connection
 * when it finishes.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class CallServerInterceptor implements Interceptor {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Computed once when the class loads, so every multipart request in the process shares this
     * boundary string.
     */
    private static final String boundary = "mrgsclient-"+System.currentTimeMillis();
    private static final String lineEnd = "\r\n";
    private static final String twoHyphens = "--";

    private void addBodyIfExists(@NonNull HttpURLConnection urlConnection, @NonNull HttpRequest request, @NonNull MediaType mediaType) throws IOException {
        HttpRequest.Body body = request.body();
        // setDoOutput must be set before the output stream is requested. The Content-Type comes
        // from the mediaType argument, which is TEXT_PLAIN for GET and DELETE.
        if (body != null) {
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType(mediaType));
            // An IOException while writing is logged and rethrown, so the response is not read.
            try {
                 request.body().writeTo(urlConnection.getOutputStream());
                MRGSStreamUtils.closeSilently(urlConnection.getOutputStream());
            } catch (IOException e) {
                MRGSLog.error("Error adding POST body", e);
                throw e;
            }
        }
    }

    private void addHeaders(@NonNull HttpURLConnection urlConnection, @NonNull HttpRequest request) {
        for (MRGSPair<String, String> header : request.headers()) {
            urlConnection.addRequestProperty(header.first, header.second);
        }

        // Added after the request's own headers so each connection is closed after the exchange
        // instead of being kept for reuse.
        urlConnection.addRequestProperty("Connection", "close");

    }

    /**
     * readLine strips line endings and the lines are joined with nothing between them, then
     * trimmed, so the lines "ab" and "cd" come back as "abcd". Text is decoded with the platform
     * default charset, and both the reader and the stream are closed even when reading fails.
     */
    private static String convertStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
            throw e;
        } finally {
            MRGSStreamUtils.closeSilently(reader);
            MRGSStreamUtils.closeSilently(inputStream);
        }
        return sb.toString().trim();
    }

    @NonNull
    private String getBodyContentType(@NonNull MediaType mediaType) {
        if (mediaType == MediaType.MULTIPART_FORM) {
            return mediaType.toString()+";boundary="+boundary;
        } else {
            return mediaType.toString();
        }
    }

    @NonNull
    private HttpURLConnection openConnection(@NonNull HttpRequest request, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(request.url().openConnection());
        // Redirect following copies the process-wide HttpURLConnection default, and caching is off
        // so each call reaches the server.
        urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod(request.method().toString());
        return urlConnection;
    }

    @NonNull
    private HttpResponse performRequest(@NonNull HttpURLConnection urlConnection, @NonNull HttpRequest request, @NonNull MediaType mediaType) throws IOException {
        HttpResponse response;
        MRGSLog.vp("MRGSRestClient performRequest: " + urlConnection.getURL());

        InputStream inputStream = null;
        try {
            addBodyIfExists(urlConnection, request, mediaType);

            int responseCode = urlConnection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP.
            if (responseCode == -1){
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            HttpResponse.Builder responseBuilder = new HttpResponse.Builder()
                    .request(request)
                    .code(responseCode)
                    .message(urlConnection.getResponseMessage());

            for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                // The null key holds the status line and is skipped. For repeated headers only the
                // first value is kept.
                if (header.getKey() != null) {
                    responseBuilder.addHeader(header.getKey(), header.getValue().get(0));
                }
            }

            // Only HTTP 200 reads the body; any other code, including other 2xx codes, leaves the
            // body empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
            }

            if (inputStream != null) {
                String responseString = convertStreamToString(inputStream);
                responseBuilder.body(responseString);
            } else {
                // An empty string rather than null is needed because ChainImpl rejects a response
                // with a null body.
                responseBuilder.body("");
            }

            response = responseBuilder.build();

        } catch (Throwable error) {
            MRGSLog.error(error.getMessage(), error);
            throw new IOException(error.getMessage(), error);
        } finally {
            // Cleanup errors are logged and swallowed so they do not replace the response or the
            // original exception.
            try {
                MRGSStreamUtils.closeSilently(inputStream);
                urlConnection.disconnect();
            } catch (Exception error) {
                MRGSLog.error(error.getMessage(), error);
            }
        }
        return response;
    }

    @NonNull
    public HttpResponse execute(@NonNull HttpURLConnection urlConnection, @NonNull HttpRequest request) throws IOException {
        HttpResponse response;
        // Only GET, DELETE and POST are sent. Any other method, HEAD included, throws IOException
        // before the request is sent.
        switch (request.method()) {
            case GET:
            case DELETE:
                response = performRequest(urlConnection, request, MediaType.TEXT_PLAIN);
                break;
            case POST:
                response = performRequest(urlConnection, request, request.mediaType());
                break;
            default:
                throw new IOException("Unknown request method: " + request.method());
        }
        return response;
    }


    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        HttpURLConnection urlConnection = openConnection(request, chain.connectTimeoutMillis(), chain.readTimeoutMillis());
        addHeaders(urlConnection, request);
        return execute(urlConnection, request);
    }

}
