/*
 * Produces a bitmap the same size as the source in which only the chosen corners are cut to the
 * radius. It does this by filling a rounded path with a shader that paints the source. The corner
 * flags drive the drawing and also the cache identity: equals, hashCode and updateDiskCacheKey all
 * use the radius and a four-bit mask of the flags, so Glide reuses a result only for the same
 * shape. Set the flags before the transform is given to a request, because changing them later
 * changes its key.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the chosen corners of a bitmap with one radius and leaves the
 * others square. All four corners are rounded until setNeedCorner says otherwise.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * This identity string is mixed into hashCode and the disk cache key, so another
     * transformation with equal field values does not share them.
     */
    private static final String ID = "com.zy.timetoolsgp.views.RoundedCornersTransform";

    private final float mRadius;
    private boolean mLeftTop = true;
    private boolean mRightTop = true;
    private boolean mLeftBottom = true;
    private boolean mRightBottom = true;

    /**
     * @param radius corner radius in pixels
     */
    public RoundedCornersTransform(Context context, float radius) {
        // The context is not stored; only the radius is kept.
        this.mRadius = radius;
    }

    public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        mLeftTop = leftTop;
        mRightTop = rightTop;
        mLeftBottom = leftBottom;
        mRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // getConfig can return null, so ARGB_8888 is used in that case to give the pool a definite
        // format.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // The areas cut away at the corners must stay transparent, so the result is marked as
        // having alpha even when the source was opaque.
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path never leaves the bitmap's own rectangle, so every painted pixel maps to the
        // matching source pixel and CLAMP never has to stretch an edge.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // For example, radius 20 with setNeedCorner(true, true, false, false) gives lt = rt = 20
        // and rb = lb = 0, which rounds only the top edge; note that the array puts bottom-right
        // before bottom-left, unlike the setter's argument order.
        float lt = mLeftTop ? mRadius : 0;
        float rt = mRightTop ? mRadius : 0;
        float rb = mRightBottom ? mRadius : 0;
        float lb = mLeftBottom ? mRadius : 0;
        // x and y radius per corner, clockwise from the top left.
        float[] radii = {lt, lt, rt, rt, rb, rb, lb, lb};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);

        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        // Detaching the bitmap leaves the short-lived canvas holding no reference to the bitmap
        // returned to Glide.
        canvas.setBitmap(null);
        return result;
    }

    private int cornerBits() {
        // The flags become bits 1, 2, 4 and 8 in setter order, so all four corners give 15 and
        // only the two top corners give 3.
        return (mLeftTop ? 1 : 0) | (mRightTop ? 2 : 0) | (mLeftBottom ? 4 : 0) | (mRightBottom ? 8 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        // Float.compare counts two NaN radii as equal and 0.0 and -0.0 as different, which agrees
        // with floatToIntBits in hashCode.
        return Float.compare(mRadius, other.mRadius) == 0 && cornerBits() == other.cornerBits();
    }

    @Override
    public int hashCode() {
        // Combines the identity, the radius bits and the mask as a base-31 polynomial, so
        // transforms that are equal also hash equally.
        return ID.hashCode() * 31 * 31 + Float.floatToIntBits(mRadius) * 31 + cornerBits();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes: the four bytes of the radius followed by the four-byte mask, in
        // ByteBuffer's default big-endian order.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(mRadius).putInt(cornerBits()).array());
    }
}
