/*
 * Blurs a bitmap so that each pixel becomes a weighted average of its neighbours within radius,
 * with weights rising linearly toward the centre. blur unpacks the pixels and runs a horizontal
 * pass into separate r, g and b arrays. A vertical pass over those arrays then writes back into
 * the packed pixels, keeping each pixel's alpha. Both passes slide a window of 2*radius+1 entries
 * held in a circular stack and update running sums in constant time per pixel instead of
 * re-summing the window.
 */
package com.selrito.android.laidianxiu.glide;

import android.graphics.Bitmap;

public class FastBlur {

    public FastBlur() {
    }

    /**
     * When isRecycle is true the passed bitmap's pixels are overwritten; otherwise a mutable copy
     * is blurred and returned. The copy is made before the radius check, and a radius below 1
     * returns null.
     */
    public static Bitmap blur(Bitmap originBitmap, int radius, boolean isRecycle) {
        Bitmap bitmap = isRecycle ? originBitmap : originBitmap.copy(originBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // Window width; for example, radius 2 gives 5 entries.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            // Sum of the triangular weights, ((div+1)/2) squared; radius 2 gives 3*3 = 9, which
            // equals 1+2+3+2+1.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // Lookup that divides a weighted sum by divsum. A channel sum is at most 255*divsum,
            // so 256*divsum entries cover every index; with divsum 9, dv[18] is 2.
            int[] dv = new int[256 * divsum];

            int i;
            for (i = 0; i < 256 * divsum; ++i) {
                dv[i] = i / divsum;
            }

            i = 0;
            int yw = 0;
            // Circular buffer of the window's three channel values, reused by both passes.
            int[][] stack = new int[div][3];
            int r1 = radius + 1;

            int p;
            int gsum2;
            for (int y = 0; y < h; ++y) {
                int rsum = 0;
                gsum2 = 0;
                int bsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;

                // Primes the window for one row: positions left of the edge clamp to column 0 and
                // positions right of it clamp to wm, so the border pixel repeats. Each entry's
                // weight rbs is radius+1-|x|.
                for (int x = -radius; x <= radius; ++x) {
                    p = pix[i + Math.min(wm, Math.max(x, 0))];
                    int[] sir = stack[x + radius];
                    // Bits 16–23, 8–15 and 0–7 of the packed pixel go to the three channel slots.
                    sir[0] = (p & 16711680) >> 16;
                    sir[1] = (p & '\uff00') >> 8;
                    sir[2] = p & 255;
                    int rbs = r1 - Math.abs(x);
                    rsum += sir[0] * rbs;
                    gsum2 += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    // The "in" sums hold entries at or left of the centre, whose weights fall as
                    // the window moves right; the "out" sums hold entries right of the centre.
                    if (x > 0) {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    } else {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    }
                }

                int stackIndex = radius;

                for (int xx = 0; xx < w; ++xx) {
                    // Each output is the current weighted sum divided through dv.
                    r[i] = dv[rsum];
                    g[i] = dv[gsum2];
                    b[i] = dv[bsum];
                    rsum -= rinsum;
                    gsum2 -= ginsum;
                    bsum -= binsum;
                    // This slot holds the pixel leaving the window; its values leave the "in"
                    // sums, and the slot is refilled with the entering pixel at xx+radius+1,
                    // clamped to wm.
                    int[] stackpointer = stack[(stackIndex - radius + div) % div];
                    rinsum -= stackpointer[0];
                    ginsum -= stackpointer[1];
                    binsum -= stackpointer[2];
                    if (y == 0) {
                        // Clamped column offsets are computed on the first row only and reused by
                        // every later row.
                        vmin[xx] = Math.min(xx + radius + 1, wm);
                    }

                    // 从当前行的起始位置取像素
                    p = pix[yw + vmin[xx]];
                    stackpointer[0] = (p & 16711680) >> 16;
                    stackpointer[1] = (p & '\uff00') >> 8;
                    stackpointer[2] = p & 255;
                    routsum += stackpointer[0];
                    goutsum += stackpointer[1];
                    boutsum += stackpointer[2];
                    rsum += routsum;
                    gsum2 += goutsum;
                    bsum += boutsum;
                    // Advancing stackIndex moves the new centre pixel from the "out" sums to the
                    // "in" sums, keeping both consistent for the next column.
                    stackIndex = (stackIndex + 1) % div;
                    stackpointer = stack[stackIndex % div];
                    rinsum += stackpointer[0];
                    ginsum += stackpointer[1];
                    binsum += stackpointer[2];
                    routsum -= stackpointer[0];
                    goutsum -= stackpointer[1];
                    boutsum -= stackpointer[2];
                    ++i;
                }
                yw += w;
            }

            // Vertical pass over the horizontally blurred arrays; here gsum2, rsum1 and bsum1
            // carry the sums taken from r, g and b respectively.
            for (i = 0; i < w; ++i) {
                p = -radius * w;
                gsum2 = 0;
                int bsum1 = gsum2;
                int rsum1 = gsum2;
                int rinsum1 = gsum2;
                int ginsum1 = gsum2;
                int binsum1 = gsum2;
                int routsum1 = gsum2;
                int goutsum1 = gsum2;
                int boutsum1 = gsum2;

                int yi;
                for (yi = -radius; yi <= radius; ++yi) {
                    // Negative offsets clamp to row 0, and p stops advancing once yi reaches hm,
                    // so rows beyond the top and bottom repeat the edge rows.
                    int sir = Math.max(0, p) + i;
                    int[] sirx = stack[yi + radius];
                    sirx[0] = r[sir];
                    sirx[1] = g[sir];
                    sirx[2] = b[sir];
                    int rbsx = r1 - Math.abs(yi);
                    gsum2 += r[sir] * rbsx;
                    rsum1 += g[sir] * rbsx;
                    bsum1 += b[sir] * rbsx;
                    // In this pass the yi > 0 entries go to the *insum1 sums and the rest to
                    // *outsum1, and the loop below keeps those same roles.
                    if (yi > 0) {
                        rinsum1 += sirx[0];
                        ginsum1 += sirx[1];
                        binsum1 += sirx[2];
                    } else {
                        routsum1 += sirx[0];
                        goutsum1 += sirx[1];
                        boutsum1 += sirx[2];
                    }

                    if (yi < hm) {
                        p += w;
                    }
                }

                yi = i;
                int stackIndex = radius;

                for (int y = 0; y < h; ++y) {
                    // Keeps the original top eight alpha bits and packs the three averaged
                    // channels below them.
                    pix[yi] = pix[yi] & -16777216 | dv[gsum2] << 16 | dv[rsum1] << 8 | dv[bsum1];
                    gsum2 -= routsum1;
                    rsum1 -= goutsum1;
                    bsum1 -= boutsum1;
                    int[] stackpointer = stack[(stackIndex - radius + div) % div];
                    routsum1 -= stackpointer[0];
                    goutsum1 -= stackpointer[1];
                    boutsum1 -= stackpointer[2];
                    if (i == 0) {
                        // Offsets of the entering row, clamped to hm and already multiplied by w,
                        // are filled on the first column and reused by the others.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }

                    int p1 = i + vmin[y];
                    stackpointer[0] = r[p1];
                    stackpointer[1] = g[p1];
                    stackpointer[2] = b[p1];
                    rinsum1 += stackpointer[0];
                    ginsum1 += stackpointer[1];
                    binsum1 += stackpointer[2];
                    gsum2 += rinsum1;
                    rsum1 += ginsum1;
                    bsum1 += binsum1;
                    stackIndex = (stackIndex + 1) % div;
                    stackpointer = stack[stackIndex];
                    routsum1 += stackpointer[0];
                    goutsum1 += stackpointer[1];
                    boutsum1 += stackpointer[2];
                    rinsum1 -= stackpointer[0];
                    ginsum1 -= stackpointer[1];
                    binsum1 -= stackpointer[2];
                    yi += w;
                }
            }

            // setPixels requires a mutable bitmap; the copy above is mutable, so with isRecycle
            // true the caller's bitmap must be mutable too.
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }
}
