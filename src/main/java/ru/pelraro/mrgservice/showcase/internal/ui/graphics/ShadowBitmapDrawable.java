package ru.pelraro.mrgservice.showcase.internal.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.utils.UiUtils;

/**
 * Класс необходим для отображения графических объектов со скруглёнными углами и тенью
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShadowBitmapDrawable extends Drawable {

    /**
     * Both paints start with anti-aliasing and bitmap filtering on. The public setters change only
     * mPaint, never mShadowPaint.
     */
    private final static int DEFAULT_PAINT_FLAGS =
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;

    final Resources mRes;
    /**
     * -1 means no placeholder; with no bitmap either, draw draws nothing.
     */
    @DrawableRes
    int mPlaceholderId = -1;

    Bitmap mBitmap;

    private int mBitmapWidth;
    private int mBitmapHeight;

    /**
     * Used while no Resources are given. setTargetDensity also maps a density of 0 back to this
     * value.
     */
    private int mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
    private int mGravity = Gravity.FILL;
    private float mCornerRadius;

    private final Paint mPaint = new Paint(DEFAULT_PAINT_FLAGS);
    private final Paint mShadowPaint = new Paint(DEFAULT_PAINT_FLAGS);
    private BitmapShader mBitmapShader;
    private final Matrix mShaderMatrix = new Matrix();

    final Rect mDstRect = new Rect();   // gravityCompatApply() sets this
    private final RectF mDstRectF = new RectF();

    private boolean mIsCircular;

    /**
     * Set whenever gravity, bounds or circular mode change. updateDstRect recomputes the rects and
     * shader matrix only then and clears the flag.
     */
    private boolean mApplyGravity = true;

    /**
     * Create a new drawable from a Bitmap.
     *
     * @param res The resources used to derive the target density from.
     * @param bitmap The bitmap to wrap inside a drawable.
     */
    ShadowBitmapDrawable(Resources res, Bitmap bitmap) {
        mRes = res;
        if (mRes != null) {
            // The density must be known before createBitmapShader, which scales the bitmap size by
            // it.
            mTargetDensity = mRes.getDisplayMetrics().densityDpi;
        }
        createBitmapShader(bitmap);
    }

    ShadowBitmapDrawable(Resources res, Bitmap bitmap, @DrawableRes int placeholderId) {
        this(res, bitmap);
        // Assigned after the main constructor, so with a null bitmap both sizes stay -1 until draw
        // loads the placeholder.
        this.mPlaceholderId = placeholderId;
    }

    /**
     * Enables or disables the mipmap hint. Not supported by the base class;
     * subclasses provide the implementation.
     *
     * @param mipMap True to enable mipmaps, false otherwise.
     */
    public void setMipMap(boolean mipMap) {
        throw new UnsupportedOperationException();
    }

    /**
     * Indicates whether the mipmap hint is enabled on the source bitmap.
     * Not supported by the base class; subclasses provide the implementation.
     *
     * @return True if the mipmap hint is set, false otherwise.
     *
     * @see #setMipMap(boolean)
     */
    public boolean hasMipMap() {
        throw new UnsupportedOperationException();
    }

    /**
     * Enables or disables anti-aliasing for this drawable. Anti-aliasing affects
     * the edges of the bitmap only so it applies only when the drawable is rotated.
     *
     * @param aa True if the bitmap should be anti-aliased, false otherwise.
     *
     * @see #hasAntiAlias()
     */
    public void setAntiAlias(boolean aa) {
        mPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    /**
     * Indicates whether anti-aliasing is enabled for this drawable.
     *
     * @return True if anti-aliasing is enabled, false otherwise.
     *
     * @see #setAntiAlias(boolean)
     */
    public boolean hasAntiAlias() {
        return mPaint.isAntiAlias();
    }

    /**
     * Enables or disables the filtering for this drawable. If the drawable
     * does not fill its bounds, then filtering is necessary to make it look
     * good when drawn with a transform (such as a rotation).
     *
     * @param filter True if the drawable should be filtered, false otherwise.
     *
     * @see android.graphics.Paint#FILTER_BITMAP_FLAG
     */
    @Override
    public void setFilterBitmap(boolean filter) {
        mPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    /**
     * Enables or disables dithering for this drawable.
     *
     * @param dither True if the bitmap should be dithered, false otherwise.
     *
     * @see #setFilterBitmap(boolean)
     */
    @Override
    public void setDither(boolean dither) {
        mPaint.setDither(dither);
        invalidateSelf();
    }

    public void setTargetDensity(@NonNull Canvas canvas) {
        setTargetDensity(canvas.getDensity());
    }

    /**
     * Set the density scale at which this drawable will be rendered.
     *
     * @param metrics The DisplayMetrics indicating the density scale for this drawable.
     *
     * @see android.graphics.Bitmap#setDensity(int)
     * @see android.graphics.Bitmap#getDensity()
     */
    public void setTargetDensity(@NonNull DisplayMetrics metrics) {
        setTargetDensity(metrics.densityDpi);
    }

    /**
     * Set the density at which this drawable will be rendered.
     *
     * @param density The density scale for this drawable.
     *
     * @see android.graphics.Bitmap#setDensity(int)
     * @see android.graphics.Bitmap#getDensity()
     */
    public void setTargetDensity(int density) {
        if (mTargetDensity != density) {
            // A density of 0 is stored as DENSITY_DEFAULT.
            mTargetDensity = density == 0 ? DisplayMetrics.DENSITY_DEFAULT : density;
            if (mBitmap != null) {
                computeBitmapSize();
            }
            invalidateSelf();
        }
    }

    private void computeBitmapSize() {
        // Sizes are scaled from the bitmap's density to the target density. For example, a 100 px
        // bitmap at 160 dpi reports 200 px at 320 dpi.
        mBitmapWidth = mBitmap.getScaledWidth(mTargetDensity);
        mBitmapHeight = mBitmap.getScaledHeight(mTargetDensity);
    }

    /**
     * Returns the Gravity used to position/stretch the bitmap within the
     * drawable's bounds.
     *
     * @return int the Gravity used for the bitmap
     *
     * @see android.view.Gravity
     * @see #setGravity(int)
     */
    public int getGravity() {
        return mGravity;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    /**
     * Sets the Gravity used to position/stretch the bitmap within the
     * drawable's bounds.
     *
     * @param gravity the Gravity used for the bitmap
     *
     * @see android.view.Gravity
     * @see #getGravity()
     */
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            mApplyGravity = true;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Bitmap bitmap = mBitmap;
        // The placeholder is decoded at the current bounds size and passed through
        // createBitmapShader, which also stores it in mBitmap, so later draws reuse it.
        if (bitmap == null && mPlaceholderId != -1) {
            int width = getBounds().width();
            int height = getBounds().height();

            bitmap = UiUtils.getBitmap(mRes, mPlaceholderId, width, height);
            createBitmapShader(bitmap);
        }

        if (bitmap == null) return;

        // Must run before the shadow offset, which is taken from the height of mDstRectF.
        updateDstRect();
        float radius = mRes.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius);

        // For a 240 px high destination, the offset is 12.48 px for wide images and 2.4 px for
        // square or tall ones.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            //глобальное смещение по y для расчета
            // если картинка плоская, то ее тень не вытекает за границы рендеринга
            float yDisplacement = mDstRectF.height() * 0.052f;
            mShadowPaint.setShadowLayer(radius, 0, yDisplacement, UiUtils.getColor(mRes, R.color.mrgs_banner_shadow_dark_40));
        } else {
            //если картинка квадратная или вытянута по вертикали, то
            //тень должна немного вытечь за границы
            float yDisplacement = mDstRectF.height() * 0.01f;
            mShadowPaint.setShadowLayer(radius, 0, yDisplacement, UiUtils.getColor(mRes, R.color.mrgs_banner_shadow_dark_40));
        }

        final Paint bitmapPaint = mPaint;
        // The plain drawBitmap path is taken only while the paint has no shader. Both paths draw
        // the shadow first, so it lies beneath the image.
        if (bitmapPaint.getShader() == null) {
            canvas.drawRoundRect(mDstRectF, mCornerRadius, mCornerRadius, mShadowPaint);
            canvas.drawBitmap(bitmap, null, mDstRect, bitmapPaint);
        } else {
            canvas.drawRoundRect(mDstRectF, mCornerRadius, mCornerRadius, mShadowPaint);
            canvas.drawRoundRect(mDstRectF, mCornerRadius, mCornerRadius, mPaint);
        }
    }

    /**
     * Set the alpha level for this drawable [0..255]. Note that this drawable
     * also has a transparency set in its bitmap; so the effect here is
     * composited with the alpha already set in the bitmap.
     *
     * @param alpha Set the alpha (opacity) of the drawable.
     */
    @Override
    public void setAlpha(int alpha) {
        // Only the bitmap paint changes; the shadow paint keeps its own alpha.
        if (alpha != mPaint.getAlpha()) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public boolean isCircular() {
        return mIsCircular;
    }

    /**
     * Set circular drawable.
     * @param circular is drawable circular
     * @see #setCornerRadius(float)
     */
    public void setCircular(boolean circular) {
        // Switching circular mode off resets the radius through setCornerRadius(0).
        mIsCircular = circular;
        mApplyGravity = true;

        if (circular) {
            updateCircularCornerRadius();
            mPaint.setShader(mBitmapShader);
            invalidateSelf();
        } else {
            setCornerRadius(0);
        }
    }

    private void updateCircularCornerRadius() {
        // Uses integer division, so a 101x200 bitmap gives 50. While circular, updateDstRect then
        // replaces this with half the destination's smaller side.
        mCornerRadius = Math.min(mBitmapHeight, mBitmapWidth) / 2;
    }

    /**
     * Set the corner radius (i.e. make it rounded), or set it to 0 to make it
     * rectangular.
     *
     * @param cornerRadius The radius in pixels of the corners to round to, or 0 to
     *            make it rectangular.
     */
    public void setCornerRadius(float cornerRadius) {
        if (mCornerRadius == cornerRadius) return;
        mIsCircular = false;
        // Radii of 0.05 px or less count as zero and remove the shader, so draw falls back to
        // drawBitmap.
        if (isGreaterThanZero(cornerRadius)) {
            mPaint.setShader(mBitmapShader);
        } else {
            mPaint.setShader(null);
        }

        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * Recomputes the destination rectangle and the shader matrix when gravity needs to be reapplied.
     */
    void updateDstRect() {
        if (mApplyGravity) {
            if (mIsCircular) {
                // A circle is placed as a square of the bitmap's smaller side, then inset to a
                // centred square. For example, a 300x200 destination is inset by 50 px on each
                // side to 200x200, giving a radius of 100.
                final int minDimen = Math.min(mBitmapWidth, mBitmapHeight);
                gravityCompatApply(mGravity,
                        minDimen,
                        minDimen,
                        getBounds(),
                        mDstRect);

                final int minDrDimen = Math.min(mDstRect.width(), mDstRect.height());
                final int dw = Math.max(0, (mDstRect.width() - minDrDimen) / 2);
                final int dh = Math.max(0, (mDstRect.height() - minDrDimen) / 2);
                mDstRect.inset(dw, dh);

                mCornerRadius = minDrDimen * 0.5f;
            } else {
                gravityCompatApply(mGravity,
                        mBitmapWidth,
                        mBitmapHeight,
                        getBounds(),
                        mDstRect);
            }
            // The float rect mirrors the int rect; the shadow and the rounded bitmap are drawn
            // from it.
            mDstRectF.set(mDstRect);

            if (mBitmapShader != null) {
                // Maps the whole bitmap onto the destination by translating to its corner and
                // scaling by the raw pixel size. For example, a 100 px wide bitmap drawn 250 px
                // wide scales by 2.5.
                mShaderMatrix.setTranslate(mDstRectF.left, mDstRectF.top);
                mShaderMatrix.preScale(mDstRectF.width() / mBitmap.getWidth(),
                        mDstRectF.height() / mBitmap.getHeight());
                mBitmapShader.setLocalMatrix(mShaderMatrix);
                mPaint.setShader(mBitmapShader);
            }
            mApplyGravity = false;
        }
    }

    /**
     * Places a rectangle of the given size inside the container according to the gravity.
     * Implemented by subclasses.
     *
     * @param rect The rectangle to apply the gravity to.
     */
    void gravityCompatApply(int gravity, int w, int h, Rect container, Rect rect) {
        // updateDstRect calls this, so drawing an instance that does not override it throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicWidth() {
        // Returns -1 while there is no bitmap. A placeholder loaded in draw replaces this with the
        // placeholder's scaled size.
        return mBitmapWidth;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicHeight() {
        return mBitmapHeight;
    }

    @Override
    public int getOpacity() {
        // Opaque only when the image fills its bounds unmasked: FILL gravity, not circular, a
        // bitmap without alpha, full paint alpha and a radius within 0.05.
        return (mGravity != Gravity.FILL
                || mIsCircular
                || mBitmap == null
                || mBitmap.hasAlpha()
                || mPaint.getAlpha() < 255
                || isGreaterThanZero(mCornerRadius))
                ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Forces the destination rect and shader matrix to be rebuilt on the next draw or outline
        // query.
        if (mIsCircular) {
            updateCircularCornerRadius();
        }
        mApplyGravity = true;
    }

    /**
     * Returns the bitmap used by this drawable to render. May be null.
     */
    @Nullable
    public final Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * A null bitmap sets both sizes to -1 and drops the shader. A non-null bitmap gets a CLAMP
     * shader, so edge pixels extend rather than repeat.
     */
    private void createBitmapShader(@Nullable Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap != null) {
            computeBitmapSize();
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            mBitmapHeight = mBitmapWidth = -1;
            mBitmapShader = null;
        }
    }

    /**
     * Returns the paint used to render this drawable.
     */
    @NonNull
    public final Paint getPaint() {
        return mPaint;
    }

    @Override
    public ColorFilter getColorFilter() {
        return mPaint.getColorFilter();
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    private static boolean isGreaterThanZero(float toCompare) {
        return toCompare > 0.05f;
    }

}
