/*
 * Opens a fixed URL, parsed once at construction, in an androidx.browser Custom Tab, either as a
 * plain launch or as an activity started for a result.
 */
package ru.pelraro.mrgservice.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CustomTab {

    @NonNull
    private final Uri uri;

    public CustomTab(@NonNull String url) {
        uri = Uri.parse(url);
    }

    public void openCustomTab(@NonNull Activity activity) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.launchUrl(activity, uri);
    }

    public void openCustomTabForResult(@NonNull Activity activity, int requestCode) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // The URI is set on the intent directly because this path starts it through ActivityCompat
        // instead of launchUrl, passing the builder's start animation bundle.
        customTabsIntent.intent.setData(uri);
        ActivityCompat.startActivityForResult(activity, customTabsIntent.intent, requestCode, customTabsIntent.startAnimationBundle);
    }
}
