/*
 * Watches navigation in the billing WebView. Loading either of two fixed invalid-params pages is
 * stopped and reported through onInvalidParams, and SSL errors are logged before the default
 * handling runs.
 */
package ru.pelraro.mrgservice.mygames;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingWebViewClient extends WebViewClient {

    private static final String URL_INVALID_PARAMS_PROD = "https://billing.example/pub/400.html";
    private static final String URL_INVALID_PARAMS_DEV = "https://billing-dev.example/pub/400.html";
    private final OnBillingWebListener listener;

    interface OnBillingWebListener {
        void onInvalidParams();
    }

    BillingWebViewClient(@NonNull OnBillingWebListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String message = error != null ? "ssl error with code: " + error.getPrimaryError() : "ssl error";
        MRGSLog.error("MyGamesBillingWebViewClient#onReceivedSslError: " + message);
        // The default WebViewClient handling cancels the load, so a page with an SSL error is not
        // shown.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matching by prefix also catches those pages when they carry a query or fragment.
        // Returning true stops the WebView from loading them, while false lets every other URL
        // load normally.
        if (url != null && (url.startsWith(URL_INVALID_PARAMS_PROD) || url.startsWith(URL_INVALID_PARAMS_DEV)))  {
            listener.onInvalidParams();
            return true;
        } else {
            return false;
        }
    }
}
