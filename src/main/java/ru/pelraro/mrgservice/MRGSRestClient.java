/*
 * Wraps the internal REST client for one URL. Set the timeouts first, then call Execute. It waits
 * for the exchange and stores the code, body and message in fields that the getters read
 * afterwards.
 */
package ru.pelraro.mrgservice;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.RestClient;

/**
 * A synchronous HTTP call to one URL. A failed exchange gives the response code -1, and
 * isTimeout tells whether it timed out.
 */
public class MRGSRestClient {
    public enum RequestMethod {
        GET, POST
    }

    private final String url;
    /**
     * Both timeouts default to 10000 ms and only affect calls made after they are set.
     */
    private int connectionTimeout = 10000;
    private int socketTimeout = 10000;
    private int responseCode = -1;
    private String response;
    private String errorMessage;
    private boolean timeout;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    public void Execute(RequestMethod method) {
        HttpRequest.Builder request = new HttpRequest.Builder().url(url);
        // Any method other than POST, null included, sends a GET.
        if (method == RequestMethod.POST) {
            request.post();
        } else {
            request.get();
        }
        // A new client is built for each call, with the timeouts current at that moment.
        RestClient client = new RestClient.Builder()
                .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .build();
        try {
            HttpResponse result = client.newCall(request.build()).execute();
            responseCode = result.code();
            response = result.body();
            // A server error such as 500 still counts as a reply here, so the code, body and
            // message are all filled.
            errorMessage = result.message();
        } catch (IOException e) {
            // A timeout may arrive wrapped in another exception, so the cause is checked as well
            // as the exception itself.
            timeout = e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException;
            errorMessage = e.getMessage();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isTimeout() {
        return timeout;
    }
}
