/*
 * Pairs a Bitmap with the AdsImageUtils quality it was made at, and can only be built through its
 * two factories because the constructor is private. defaultImage returns one shared instance whose
 * bitmap and quality are both null, so callers must handle null fields.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import android.graphics.Bitmap;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class Image
{
    private static final Image DEFAULT_IMAGE = new Image(null, null);

    @Nullable
    final Bitmap bitmap;

    @Nullable
    final AdsImageUtils.QUALITY quality;

    private Image(@Nullable Bitmap bitmap, @Nullable AdsImageUtils.QUALITY quality)
    {
        this.bitmap = bitmap;
        this.quality = quality;
    }

    @NonNull
    public static Image defaultImage()
    {
        return DEFAULT_IMAGE;
    }

    @NonNull
    public static Image newImage(@NonNull Bitmap bitmap, @NonNull AdsImageUtils.QUALITY quality)
    {
        return new Image(bitmap, quality);
    }
}
