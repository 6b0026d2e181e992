// Stand-in for the AndroidX core library (not served here): GravityCompat, done by the platform.
package androidx.core.view;

import android.graphics.Rect;
import android.view.Gravity;

import androidx.annotation.NonNull;

public final class GravityCompat {

    private GravityCompat() {
    }

    public static void apply(int gravity, int w, int h, @NonNull Rect container, @NonNull Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }
}
