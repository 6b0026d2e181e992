/*
 * Adapts WebView callbacks into WebClientHandler calls: load errors become an IOException carrying
 * the message and error code, and link navigations are handed to the handler instead of being
 * loaded by the WebView.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;

class WebClient extends WebViewClient {
    public interface WebClientHandler {
        void onReceivedError(@NonNull IOException error);

        void onShouldOverrideUrlLoading(String url);
    }

    private final WebClientHandler webClientHandler;
    private final Handler handler;

    @Override
    public void onReceivedError(WebView view, int errorCode, String errorResponse, String url) {
        final IOException error = new IOException(errorResponse + " (" + errorCode + ")");
        webClientHandler.onReceivedError(error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // The URL is forwarded after 128 ms on the handler's thread, not during the WebView
        // callback itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webClientHandler.onShouldOverrideUrlLoading(url);
            }
        }, 128);
        // Returning true keeps the WebView from loading the URL itself.
        return true;
    }

    WebClient(@NonNull WebClientHandler webClientHandler) {
        this(webClientHandler, new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    WebClient(@NonNull WebClientHandler webClientHandler, @NonNull Handler handler) {
        this.webClientHandler = webClientHandler;
        this.handler = handler;
    }
}
