/*
 * Hosts the login in a themed dialog whose WebView loads the controller's start URL and passes
 * each navigation to it. The controller is created in onAttach, before onCreateDialog and
 * onCreateView use it. A loader view is shown while a page loads. Back press reports a
 * cancellation and an SSL error reports an API error, each followed by closing the dialog.
 */
package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.authentication.R;
import ru.pelraro.mrgservice.internal.WebViewInterface;

public class MyGamesLoginFragment extends DialogFragment implements WebViewInterface {

    private MyGamesLoginController loginController;

    private WebView webView;
    private View loaderView;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Built here from the fragment arguments, so it must exist before the dialog and the view
        // are created.
        loginController = createController(getArguments());
    }

    private MyGamesLoginController createController(Bundle params) {
        return new MyGamesLoginController(this, params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.LoginFragmentTheme) {
            @Override
            public void onBackPressed() {
                loginController.dismiss();
                dismiss();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_fragment, container);
        webView = root.findViewById(R.id.webview);
        loaderView = root.findViewById(R.id.loader);

        setupWebView();
        // Settings and clients must be installed before loading, or the first navigations would
        // not be routed to the controller.
        webView.loadUrl(loginController.getUrl());

        return root;
    }

    @SuppressWarnings("deprecation")
    private void setupWebView() {
        // Cookies, including third-party ones, are accepted; the version checks guard setters that
        // exist only from API 21 and API 26.
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.setWebViewClient(new LoginWebClient());
        webView.setWebChromeClient(new LoginWebChromeClient());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The login page needs JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
    }

    /**
     * Copies page console messages into the library log with their level.
     */
    private static class LoginWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            MRGSLog.vp("MRGSMyGames Console " + String.format("%s - %s", consoleMessage.messageLevel(), consoleMessage.message()));
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class LoginWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return loginController.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onPageFinished(WebView webView, String loadedUrl) {
            // Hides the loader after each page finishes, and the start handler shows it again, so
            // it tracks every navigation, redirects included.
            loaderView.setVisibility(View.GONE);
            super.onPageFinished(webView, loadedUrl);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            loaderView.setVisibility(View.VISIBLE);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, and then the failure is
            // reported with the primary SSL error code before closing.
            super.onReceivedSslError(view, handler, error);
            if(loginController != null) {
                String message = (error != null) ? "ssl error with code: " + error.getPrimaryError() : "ssl error";
                loginController.dismissWithError(message);
                dismiss();
            }
        }
    }
}
