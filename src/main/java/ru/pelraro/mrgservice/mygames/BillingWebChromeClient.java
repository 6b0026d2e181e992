package ru.pelraro.mrgservice.mygames;

import android.webkit.WebChromeClient;

import androidx.annotation.RestrictTo;

/**
 * The store page's browser client: the platform's handling of its dialogs and progress.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingWebChromeClient extends WebChromeClient {
}
