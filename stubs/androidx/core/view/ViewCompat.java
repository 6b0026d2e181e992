// Stand-in for the AndroidX core library (not served here): ViewCompat, done by the platform.
package androidx.core.view;

import android.view.View;

import androidx.annotation.NonNull;

public class ViewCompat {

    protected ViewCompat() {
    }

    public static void setElevation(@NonNull View view, float elevation) {
        view.setElevation(elevation);
    }
}
