/*
 * Email-entry page whose HTML gets its back link rewritten to about:blank?action=back. Its
 * previous page is BirthdayPage, which both goBack and the router's non-email URL branch use.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@SuppressWarnings("RestrictedApi")
@RestrictTo(LIBRARY)
public class EmailPage extends WebPage {

    private static final String PLACEHOLDER_BACK = "?action=back";
    private static final String ACTION_BACK = "about:blank?action=back";

    public EmailPage(@NonNull String url, @NonNull String defaultUrl) {
        super(url, defaultUrl);
    }

    @NonNull
    @Override
    public String getContent(@NonNull Context appContext) throws AssertionError {
        String content = super.getContent(appContext);

        // Any URL from this page without a parentEmail parameter, such as the rewritten back link,
        // makes the router show BirthdayPage.
        return content.replace(PLACEHOLDER_BACK, ACTION_BACK);
    }

    @Nullable
    @Override
    public Class<?> getPreviousPage() {
        return BirthdayPage.class;
    }

    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }
}
