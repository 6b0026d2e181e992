/*
 * Picks the ShadowBitmapDrawable subclass for the running SDK: API 21 and later get
 * ShadowBitmapDrawable21, and older releases get the nested DefaultShadowBitmapDrawable, which
 * does the same work through androidx GravityCompat and BitmapCompat. Both create overloads branch
 * the same way; the second also passes a placeholder drawable id. Either subclass replaces the
 * base class's gravity and mipmap methods, which throw UnsupportedOperationException.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.core.graphics.BitmapCompat;
import androidx.core.view.GravityCompat;

/**
 * Фабричный класс для {@link ShadowBitmapDrawable}
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShadowBitmapDrawableFactory {

    /**
     * Only the static create methods are used; no instance is made.
     */
    private ShadowBitmapDrawableFactory() {
    }

    /**
     * Создание подходящей панели рисования для данной версии SDK
     *
     * @param resources ресурсы
     * @param bitmap    объект
     * @return {@link ShadowBitmapDrawable}
     */
    @NonNull
    public static ShadowBitmapDrawable create(@NonNull Resources resources, @Nullable Bitmap bitmap) {
        // LOLLIPOP is API 21, the level ShadowBitmapDrawable21 requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ShadowBitmapDrawable21(resources, bitmap);
        } else {
            return new DefaultShadowBitmapDrawable(resources, bitmap);
        }
    }


    /**
     * Создание подходящей панели рисования для данной версии SDK
     *
     * @param resources     ресурсы
     * @param bitmap        объект
     * @param placeholderId заглушка при не загруженном изображении
     * @return {@link ShadowBitmapDrawable}
     */
    @NonNull
    public static ShadowBitmapDrawable create(@NonNull Resources resources, @Nullable Bitmap bitmap, @DrawableRes int placeholderId) {
        // While the bitmap is null, the base class draws placeholderId, fetched at the bounds'
        // width and height; -1 means no placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ShadowBitmapDrawable21(resources, bitmap, placeholderId);
        } else {
            return new DefaultShadowBitmapDrawable(resources, bitmap, placeholderId);
        }
    }

    /**
     * Pre-21 variant; it mirrors ShadowBitmapDrawable21 but has no getOutline.
     */
    private static class DefaultShadowBitmapDrawable extends ShadowBitmapDrawable {

        DefaultShadowBitmapDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        DefaultShadowBitmapDrawable(Resources res, Bitmap bitmap, @DrawableRes int placeHolderRes) {
            super(res, bitmap, placeHolderRes);
        }

        @Override
        void gravityCompatApply(int gravity, int w, int h, Rect container, Rect rect) {
            // Layout direction 0 is left-to-right, matching the API 21 subclass.
            GravityCompat.apply(gravity, w, h, container, rect, 0/*layoutDirection*/);
        }

        @Override
        public boolean hasMipMap() {
            // A missing bitmap reports no mipmap; setMipMap below likewise ignores the call in
            // that case.
            return mBitmap != null && BitmapCompat.hasMipMap(mBitmap);
        }

        @Override
        public void setMipMap(boolean mipMap) {
            if (mBitmap != null) {
                BitmapCompat.setHasMipMap(mBitmap, mipMap);
                invalidateSelf();
            }
        }

    }

}
