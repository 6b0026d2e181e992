package ru.pelraro.mrgservice.internal;

import android.os.Bundle;

import androidx.annotation.RestrictTo;

/**
 * Drives a login page: the URL to open, the pages it catches, the cancel, and the state kept
 * across a recreated screen.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface WebViewController {
    String getUrl();

    /**
     * @return true when the url is the login's end and must not be loaded.
     */
    boolean shouldOverrideUrlLoading(String url);

    void dismiss();

    void saveStateToBundle(Bundle outState);
}
