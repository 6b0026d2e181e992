package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.utils.MRGSPair;

/**
 * This interceptor used to retry network requests if they have failed for some reason.
 * Currently if request have been failed it would be try another 3 times.
 * If all 3 attempts have been failed the last response is returned.
 * When retry interceptor is trying to retry the request it also inject some debug info to the header.
 *
 * We are also adding some extra information to the request to identify it on the Back-End side.
 * So we are adding:
 *      - unique request id;
 *      - user-agent header;
 * **/
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RetryRequestInterceptor implements Interceptor {

    /**
     * Up to 3 retries after the first attempt, so at most 4 calls to proceed.
     */
    private static final int MAX_TRIES = 3;
    /**
     * The delay grows with the try number: 3 s, 6 s, then 9 s, for up to 18 s of sleep in total.
     */
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static final String HEADER_PARAM_REQUEST_ID = "mrgs-request-unique-id";
    private static final String HEADER_PARAM_PREVIOUS_REQUEST_ID = "mrgs-previous-request-identifier";
    private static final String HEADER_PARAM_FAILED_REASON = "mrgs-previous-request-fail-reason";
    private static final String HEADER_PARAM_USER_AGENT = "User-Agent";

    /**
     * A null response counts as retryable. Only 200, 400 and 404 stop retrying. Any other code is
     * retried, including other 2xx codes such as 204.
     */
    private boolean canRetry(HttpResponse response) {
        if (response == null) {
            return true;
        }
        int code = response.code();
        return code != ApiUtils.HTTP_OK && code != ApiUtils.HTTP_BAD_INPUT_PARAMS && code != ApiUtils.HTTP_ACTION_NO_FOUND;
    }

    /**
     * If previous request has been failed we swap old request id with the new request id and pass the old id
     * and the fail reason in the headers.
     *
     * @param request the original request that has been sent by the client
     * @param response the server response failed response with additional information about the fail
     * @return request that contains unique id information that has been generated;
     */
    private HttpRequest swapRequestId(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        MRGSPair<String, String> requestIdHeader = null;
        for (MRGSPair<String, String> header : request.headers()) {
            if (header.first.equals(HEADER_PARAM_REQUEST_ID)) {
                requestIdHeader = header;
                break;
            }
        }
        if (requestIdHeader != null) {
            // This removes from the request's own header list, and only the id header is replaced.
            // Previous-id and fail-reason headers from earlier retries stay, so each retry adds
            // another pair.
            request.headers.remove(requestIdHeader);
        }

        String debugMessage = "code: " + response.code() + " message: " + response.message();

        return request.newBuilder()
                .addHeader(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId())
                .addHeader(HEADER_PARAM_PREVIOUS_REQUEST_ID, requestIdHeader != null ? requestIdHeader.second : "")
                .addHeader(HEADER_PARAM_FAILED_REASON, debugMessage)
                .build();
    }

    private HttpRequest withRequestId(@NonNull HttpRequest original) {
        return original.newBuilder()
                .addHeader(HEADER_PARAM_REQUEST_ID,  MRGS.generateUniqueId())
                .build();
    }

    private HttpRequest withUserAgent(@NonNull HttpRequest original) {
        return original.newBuilder()
                .addHeader(HEADER_PARAM_USER_AGENT,  "MRGSHTTPRequest")
                .build();
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        // User-Agent goes in first, then the id. Both are on the first attempt, not only on
        // retries.
        HttpRequest request = withRequestId(withUserAgent(chain.request()));
        HttpResponse response = chain.proceed(request);
        int tryCount = 0;
        while (tryCount < MAX_TRIES && canRetry(response)) {
            tryCount++;
            try{
                // An interrupt is swallowed and its flag cleared, so the retry goes ahead without
                // the full delay.
                Thread.sleep(RETRY_DELAY * tryCount);
            } catch (InterruptedException ignored) {}

            request = swapRequestId(request, response);
            response = chain.proceed(request);
        }
        // After the last try, the response is returned whatever its code.
        return response;
    }
}
