// Stand-in for the AndroidX browser library (not served here): CustomTabsIntent, which opens the
// url with a plain ACTION_VIEW Intent (the browser that answers it shows the page).
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CustomTabsIntent {

    @NonNull
    public final Intent intent;

    @Nullable
    public final Bundle startAnimationBundle;

    CustomTabsIntent(@NonNull Intent intent, @Nullable Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }

    public void launchUrl(@NonNull Context context, @NonNull Uri url) {
        intent.setData(url);
        context.startActivity(intent, startAnimationBundle);
    }

    public static final class Builder {

        @NonNull
        public CustomTabsIntent build() {
            return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW), null);
        }
    }
}
