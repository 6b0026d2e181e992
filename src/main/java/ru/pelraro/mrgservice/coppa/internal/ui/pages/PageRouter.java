/*
 * Drives the COPPA page flow: it holds one instance of each page, tracks the page on screen and
 * reports page changes and user choices to an OnRoteListener. The host passes each loaded URL to
 * processUrl, which asks the current page to call back the onProcess overload for its own type, so
 * each page's URLs are read by that page's rules. Every handler ignores URLs that fully match
 * Patterns.WEB_URL; other URLs lead to navigation or listener calls. processUrl and goBack do
 * nothing until a show method has set a current page.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.net.UrlQuerySanitizer;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import ru.pelraro.mrgservice.coppa.internal.ui.CoppaOptions;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@SuppressWarnings("RestrictedApi")
@RestrictTo(LIBRARY)
public final class PageRouter implements UrlProcessor {

    public interface OnRoteListener {
        void onPageChanged(@NonNull WebPage page);
        void onCheckResult();
        void onBirthdayChanged(boolean birthdayOverAged);
        void onHandleEmail(@Nullable String email);
        void sendEmailAgain();
    }

    private final OnRoteListener listener;
    /**
     * Filled once in the constructor from the CoppaOptions file names, each paired with its
     * default file, and looked up by page class for navigation and previous-page targets.
     */
    private final Map<Class<?>, WebPage> pages = new HashMap<>();
    private WebPage currentPage;
    private final CoppaOptions coppaOptions;

    public PageRouter(@NonNull CoppaOptions coppaOptions, @NonNull OnRoteListener listener) {
        this.coppaOptions = coppaOptions;
        this.listener = listener;
        prepareRoutes();
    }

    /**
     * Null pages are ignored, so a lookup that finds nothing leaves the current page and the
     * listener untouched.
     */
    private void changePage(@Nullable WebPage page) {
        if (page != null) {
            currentPage = page;
            listener.onPageChanged(page);
        }
    }

    private boolean handleRealUrl(String url) {
        Matcher matcher = Patterns.WEB_URL.matcher(url);
        return matcher.matches();
    }

    private void prepareRoutes() {
        pages.put(BirthdayPage.class, new BirthdayPage(
                coppaOptions.getBirthdayFile(),
                CoppaOptions.DEFAULT_BIRTHDAY_FILE
        ));

        pages.put(EmailPage.class, new EmailPage(
                coppaOptions.getEmailFile(),
                CoppaOptions.DEFAULT_EMAIL_FILE
        ));

        pages.put(CheckResultPage.class, new CheckResultPage(
                coppaOptions.getCheckFile(),
                CoppaOptions.DEFAULT_CHECK_FILE
        ));

        pages.put(RestrictPage.class, new RestrictPage(
                coppaOptions.getRestrictFile(),
                CoppaOptions.DEFAULT_RESTRICT_FILE
        ));
    }

    public boolean canGoBack() {
        return currentPage != null && currentPage.hasPreviousPage();
    }

    /**
     * For a page without a previous page, getPreviousPage returns null; the map holds no null key,
     * so the lookup gives null and changePage does nothing.
     */
    public void goBack() {
        if (currentPage != null) {
            WebPage page = pages.get(currentPage.getPreviousPage());
            changePage(page);
        }
    }

    @Override
    public void onProcess(@NonNull BirthdayPage page, @Nullable String url) {
        if (handleRealUrl(url)) {
            return;
        }

        // Any non-empty URL reports a choice: one containing "overAged" gives
        // onBirthdayChanged(true), and any other gives false.
        if (MRGSStringUtils.isNotEmpty(url)) {
            listener.onBirthdayChanged(url.contains("overAged"));
        }
    }

    public void processUrl(@Nullable String url) {
        if (currentPage != null) {
            currentPage.process(this, url);
        }
    }

    /**
     * The email is stored on the page before changePage, so getContent can put it into the HTML.
     */
    public void shouCheckResult(@NonNull String email) {
        CheckResultPage page = (CheckResultPage) pages.get(CheckResultPage.class);
        page.setEmail(email);
        Log.d("MRGSCOPPA.Navigation", "show page: check result");
        changePage(page);
    }

    public void showBirthday() {
        WebPage page = pages.get(BirthdayPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: birthday");
        changePage(page);
    }

    public void showEmail() {
        WebPage page = pages.get(EmailPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: email");
        changePage(page);
    }

    public void showRestrict() {
        WebPage page = pages.get(RestrictPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: restrict result");
        changePage(page);
    }

    @Override
    public void onProcess(@NonNull EmailPage page, @Nullable String url) {
        if (handleRealUrl(url)) {
            return;
        }

        if (MRGSStringUtils.isNotEmpty(url)) {
            // check need for back navigation
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            // No parameter is registered on this sanitizer, so without this setting parentEmail
            // would be dropped during parsing.
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(url);

            if (sanitizer.hasParameter("parentEmail")) {
                String email = sanitizer.getValue("parentEmail");
                listener.onHandleEmail(email);
            } else {
                WebPage birthdayPage = pages.get(page.getPreviousPage());
                Log.d("MRGSCOPPA.Navigation", "show page: birthday");
                changePage(birthdayPage);
            }
        }
    }

    @Override
    public void onProcess(@NonNull CheckResultPage page, @Nullable String url) {
        if (handleRealUrl(url)) {
            return;
        }

        if (MRGSStringUtils.isNotEmpty(url)) {
            // The checks run in this order, so a URL containing both "changeEmail" and
            // "sendEmailAgain" only opens the email page; other non-empty URLs are ignored.
            if (url.contains("changeEmail")) {
                WebPage emailPage = pages.get(EmailPage.class);
                changePage(emailPage);
            } else if (url.contains("sendEmailAgain")) {
                listener.sendEmailAgain();
            } else if (url.contains("checkConfirm")) {
                listener.onCheckResult();
            }
        }
    }

    @Override
    public void onProcess(@NonNull RestrictPage page, @Nullable String url) {
        if (handleRealUrl(url)) {
            return;
        }

        // Unlike the other handlers there is no empty check here: any URL that is not a full web
        // URL returns the user to BirthdayPage.
        WebPage birthdayPage = pages.get(BirthdayPage.class);
        changePage(birthdayPage);
    }
}
