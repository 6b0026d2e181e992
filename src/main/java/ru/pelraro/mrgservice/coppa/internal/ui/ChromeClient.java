package ru.pelraro.mrgservice.coppa.internal.ui;

import android.webkit.WebChromeClient;

/**
 * The COPPA pages' chrome client. The pages need nothing beyond the WebView's defaults.
 */
class ChromeClient extends WebChromeClient {
}
