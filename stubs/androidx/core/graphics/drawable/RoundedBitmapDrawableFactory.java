// Stand-in for the AndroidX core library (not served here): RoundedBitmapDrawableFactory.
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RoundedBitmapDrawableFactory {

    private RoundedBitmapDrawableFactory() {
    }

    @NonNull
    public static RoundedBitmapDrawable create(@NonNull Resources res, @Nullable Bitmap bitmap) {
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
