/*
 * Fills in, for API 21 and later, the parts ShadowBitmapDrawable leaves throwing: gravity
 * placement via the platform Gravity.apply, mipmap hints set directly on the bitmap, and an
 * outline that matches the drawn rounded rectangle.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.DrawableRes;

@RequiresApi(21)
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ShadowBitmapDrawable21 extends ShadowBitmapDrawable {

    /**
     * Create a new drawable from a Bitmap.
     *
     * @param res    The resources used to derive the target density from.
     * @param bitmap The bitmap to wrap inside a drawable.
     */
    protected ShadowBitmapDrawable21(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    protected ShadowBitmapDrawable21(Resources res, Bitmap bitmap, @DrawableRes int placeholderId) {
        super(res, bitmap, placeholderId);
    }

    @Override
    void gravityCompatApply(int gravity, int w, int h, Rect container, Rect rect) {
        // Layout direction 0 is left-to-right, so START and END gravities resolve as LEFT and
        // RIGHT.
        Gravity.apply(gravity, w, h, container, rect, 0);
    }

    @Override
    public boolean hasMipMap() {
        return mBitmap != null && mBitmap.hasMipMap();
    }

    @Override
    public void setMipMap(boolean mipMap) {
        // With no bitmap yet, as before a placeholder is drawn, the hint is dropped and nothing is
        // invalidated.
        if (mBitmap != null) {
            mBitmap.setHasMipMap(mipMap);
            invalidateSelf();
        }
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        // updateDstRect refreshes mDstRect, and for circular drawables the corner radius, when
        // bounds or gravity have changed, even if draw has not run since.
        updateDstRect();
        outline.setRoundRect(mDstRect, getCornerRadius());
    }
}
