/*
 * Holds the support-site addresses and builds links that sign a user into the support site with an
 * auth code and then redirect to a page. The category and home links both start from authUrl(), so
 * the "mrgs.support.host" system property redirects them. COOKIES_URL and UNREAD_MESSAGE_URL
 * always use BASE_URL. The class is abstract and has only static members.
 */
package ru.pelraro.mrgservice.support.internal.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class MyGamesSupportApi {

    /**
     * Base address of the support section.
     */
    public static final String BASE_URL = "https://support.example";

    /**
     * Requests tracked information into the support section.
     */
    public static final String COOKIES_URL = BASE_URL + "/devbar/api/get_cookies";

    /**
     * Requests of the number of unanswered messages.
     */
    public static final String UNREAD_MESSAGE_URL = BASE_URL + "/api/unread";

    /**
     * Built as BASE_URL plus a path, so authUrl() can swap the host by replacing that prefix.
     */
    public static final String AUTH_URL = BASE_URL + "/api/auth";
    private static final String CODE_PARAM = "code";
    private static final String OS_NAME_PARAM = "os";
    private static final String OS_VERSION_PARAM = "os_version";
    private static final String REDIRECT_PARAM = "redirect";
    private static final String FEEDBACK_PAGE = "/feedback";
    private static final String HOME_PAGE = "/";

    /**
     * AUTH_URL on the support server that the "mrgs.support.host" setting (a system property)
     * names, else on BASE_URL.
     */
    @NonNull
    public static String authUrl() {
        // When the property holds a host H, the result is H followed by "/api/auth"; when it is
        // unset, the default leaves AUTH_URL unchanged.
        return AUTH_URL.replace(BASE_URL, System.getProperty("mrgs.support.host", BASE_URL));
    }

    @NonNull
    public static Uri category(@NonNull final String authCode,
                               @NonNull final String category,
                               @NonNull final String os,
                               @NonNull final String osVersion) {
        // Uri.Builder URL-encodes each value, so category "billing" becomes redirect=%2Fbilling
        // alongside the code, os and os_version parameters, in that order.
        return Uri.parse(authUrl()).buildUpon()
                .appendQueryParameter(CODE_PARAM, authCode)
                .appendQueryParameter(REDIRECT_PARAM, "/" + category)
                .appendQueryParameter(OS_NAME_PARAM, os)
                .appendQueryParameter(OS_VERSION_PARAM, osVersion)
                .build();

    }

    @NonNull
    public static Uri home(@NonNull final String authCode,
                           @NonNull final String os,
                           @NonNull final String osVersion) {
        // Same link as category() except that it redirects to the site root "/".
        return Uri.parse(authUrl()).buildUpon()
                .appendQueryParameter(CODE_PARAM, authCode)
                .appendQueryParameter(REDIRECT_PARAM, HOME_PAGE)
                .appendQueryParameter(OS_NAME_PARAM, os)
                .appendQueryParameter(OS_VERSION_PARAM, osVersion)
                .build();
    }

}
