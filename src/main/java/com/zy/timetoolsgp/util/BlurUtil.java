/*
 * Blurs a copy of a bitmap in plain Java by running a box blur over its pixel array three times,
 * first along rows and then along columns. The builder calls only store the bitmap and the clamped
 * radius. blur then copies the bitmap, filters the copy's pixels between two arrays and writes
 * them back.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap: BlurUtil.with(context).bitmap(b).radius(r).blur(). The radius runs from 0 to
 * 25 px; 0 returns the bitmap unchanged. The source is never modified.
 */
public class BlurUtil {
    private static final int MAX_RADIUS = 25;
    private Bitmap mBitmap;
    private int mRadius;

    private BlurUtil() {
    }

    /**
     * The context is not needed by the plain Java blur; it stays in the signature the callers use.
     */
    public static BlurUtil with(Context context) {
        return new BlurUtil();
    }

    public BlurUtil bitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public BlurUtil radius(int radius) {
        // radius(40) stores 25 and radius(-3) stores 0, and 0 makes blur hand back the same bitmap
        // object.
        mRadius = Math.max(0, Math.min(MAX_RADIUS, radius));
        return this;
    }

    /**
     * Three box-blur passes in each direction, which come close to a Gaussian blur.
     */
    public Bitmap blur() {
        if (mRadius == 0) {
            return mBitmap;
        }
        // A software ARGB copy: Glide may hand over hardware bitmaps, whose pixels cannot be read
        Bitmap out = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        // A pass reads its source ahead of where it writes, so it needs a second array. Each
        // horizontal pass writes pixels into tmp and each vertical pass writes tmp back into
        // pixels, so the result always ends in pixels for setPixels.
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, mRadius, true);
            boxBlur(tmp, pixels, w, h, mRadius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One running-sum box blur of the four channels along rows (horizontal) or columns, edges
     * clamped.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            // Primes the sums with the window centred on index 0 of width 2r + 1. Indices before
            // the line start clamp to its first pixel, so that pixel counts r + 1 times.
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // After writing index i, the window slides one step: it drops the sample at i - r
                // and adds the one at i + r + 1. With r = 1 and channel values 0, 30, 60, the sums
                // are 30, 90 and 150, which give 10, 30 and 50 after the truncating division by 3.
                int out = src[start + clamp(i - r, len) * step];
                int in = src[start + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
