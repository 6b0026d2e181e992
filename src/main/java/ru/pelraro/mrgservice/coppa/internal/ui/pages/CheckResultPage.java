/*
 * Check-result page that puts the stored email into its HTML and rewrites its two action links
 * into about:blank URLs, which PageRouter later recognises by substring. Its back target is
 * EmailPage.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@SuppressWarnings("RestrictedApi")
@RestrictTo(LIBRARY)
public class CheckResultPage extends WebPage {

    private static final String PLACEHOLDER_EMAIL = "$COPPA_EMAIL_PLACEHOLDER$";
    private static final String PLACEHOLDER_CHANGE_EMAIL = "?action=changeEmail";
    private static final String PLACEHOLDER_SEND_EMAIL_AGAIN = "?action=sendEmailAgain";

    private static final String ACTION_CHANGE_EMAIL = "about:blank?action=changeEmail";
    private static final String ACTION_SEND_EMAIL_AGAIN = "about:blank?action=sendEmailAgain";

    /**
     * Set through setEmail before the page is shown; PageRouter.shouCheckResult does this just
     * ahead of changePage.
     */
    private String email = null;

    public CheckResultPage(@NonNull String url, @NonNull String defaultUrl) {
        super(url, defaultUrl);
    }

    @NonNull
    @Override
    public String getContent(@NonNull Context appContext) throws AssertionError {
        String content = super.getContent(appContext);

        // Example: a link written as "?action=changeEmail" becomes
        // "about:blank?action=changeEmail", which contains "changeEmail" and so leads the router
        // back to the email page.
        return content.replace(PLACEHOLDER_EMAIL, email)
                .replace(PLACEHOLDER_CHANGE_EMAIL, ACTION_CHANGE_EMAIL)
                .replace(PLACEHOLDER_SEND_EMAIL_AGAIN, ACTION_SEND_EMAIL_AGAIN);
    }

    @Nullable
    @Override
    public Class<?> getPreviousPage() {
        return EmailPage.class;
    }

    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }

    public void setEmail(@NonNull String email) {
        this.email = email;
    }
}
