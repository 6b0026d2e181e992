// Stand-in for the AndroidX core library (not served here): BitmapCompat, done by the platform.
package androidx.core.graphics;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class BitmapCompat {

    private BitmapCompat() {
    }

    public static boolean hasMipMap(@NonNull Bitmap bitmap) {
        return bitmap.hasMipMap();
    }

    public static void setHasMipMap(@NonNull Bitmap bitmap, boolean hasMipMap) {
        bitmap.setHasMipMap(hasMipMap);
    }
}
