/*
 * Birthday page that adds only double dispatch: process hands this page to the processor's
 * BirthdayPage overload, so the router can apply birthday-specific rules to URLs loaded from it.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@SuppressWarnings("RestrictedApi")
@RestrictTo(LIBRARY)
public class BirthdayPage extends WebPage {

    public BirthdayPage(@NonNull String url, @NonNull String defaultUrl) {
        super(url, defaultUrl);
    }

    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }
}
