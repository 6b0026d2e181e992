// Stand-in for the AndroidX core library (not served here): ResourcesCompat, done by the platform.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static float getFloat(@NonNull Resources res, @DimenRes int id) {
        return res.getFloat(id);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Resources res, @DrawableRes int id, @Nullable Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
