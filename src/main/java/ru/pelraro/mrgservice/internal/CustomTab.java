package ru.pelraro.mrgservice.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.e;
import androidx.core.app.a_2;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CustomTab {

    @NonNull
    private final Uri uri;

    public CustomTab(@NonNull String url) {
        uri = Uri.parse(url);
    }

    public void openCustomTab(@NonNull Activity activity) {
        e customTabsIntent = new e.a_2().d();
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.a.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.c(activity, uri);
    }

    public void openCustomTabForResult(@NonNull Activity activity, int requestCode) {
        e customTabsIntent = new e.a_2().d();
        // The URI is set on the intent itself here, because this path starts the intent for a
        // result under requestCode.
        customTabsIntent.a.setData(uri);
        a_2.K(activity, customTabsIntent.a, requestCode, customTabsIntent.b);
    }
}
