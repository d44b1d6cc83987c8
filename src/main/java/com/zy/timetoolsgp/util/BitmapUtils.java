/*
 * Two bitmap helpers: one encodes a bitmap to bytes through an in-memory stream, the other draws a
 * rounded-corner copy through a shader. Neither changes the bitmap passed in.
 */
package com.zy.timetoolsgp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The bitmap encoded in the given format and quality (0-100).
     */
    public static byte[] getCompressBitMap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // The stream grows as compress writes into it, so the array holds just the encoded bytes.
        return out.toByteArray();
    }

    /**
     * A copy of the bitmap with its corners rounded to radius px; the corners become transparent.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rect spans exactly the bitmap's size, so the shader fills the rounded shape with the
        // source pixels at the same positions; outside the shape the new ARGB_8888 bitmap stays
        // transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
