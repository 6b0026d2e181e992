/*
 * Restriction page with no content rewriting and no back target; process routes to the
 * RestrictPage overload, where any non-web URL sends the user back to birthday entry.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class RestrictPage extends WebPage {

    public RestrictPage(@NonNull String url, @NonNull String defaultUrl) {
        super(url, defaultUrl);
    }

    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }
}
