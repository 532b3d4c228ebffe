/*
 * Blurs an Android bitmap with the stack-blur method, which approximates a Gaussian blur. A
 * horizontal pass reads packed ARGB pixels and writes per-pixel red, green and blue averages into
 * three channel arrays. A vertical pass then blurs those arrays and writes the colours back over
 * the pixel array, keeping each pixel's alpha. Each pass slides a window of 2*radius+1 samples
 * whose weights rise linearly to the centre. A circular stack and running in/out sums update that
 * window in constant time per pixel, and a lookup table replaces per-pixel division.
 */
package com.milavia.core.view;

import android.graphics.Bitmap;

public class StackBlur {
    public StackBlur() {
    }

    /**
     * Returns the blurred bitmap, or null when radius is below 1. With canReuseInBitmap true the
     * original's pixels are overwritten, so it must be mutable for setPixels at the end to
     * succeed; otherwise a mutable copy with the same config is blurred and the original is left
     * untouched.
     */
    public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if(canReuseInBitmap) {
            bitmap = original;
        } else {
            bitmap = original.copy(original.getConfig(), true);
        }

        if(radius < 1) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Pixels and channel values are stored row-major, one int per pixel, so pixel (x, y)
            // sits at index y*w + x.
            int wh = w * h;
            int[] pix = new int[wh];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            // Holds the index of the sample entering the window, per column in the first pass and
            // per row in the second; it is sized to the longer side so both passes can share it.
            int[] vmin = new int[Math.max(w, h)];
            // Yields (radius+1)^2, the sum of the triangle weights; for radius 2 the weights are
            // 1,2,3,2,1, div is 5, (6>>1) is 3 and divsum is 9.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // The largest weighted sum is 255*divsum, so divsum*256 entries cover every sum;
            // dv[sum] is sum/divsum, the weighted average in 0..255. For radius 2 there are 2304
            // entries and a sum of 2295 maps to 255.
            int dvLen = divsum * 256;
            int[] dv = new int[dvLen];

            for(int i = 0; i < dvLen; ++i) {
                dv[i] = i / divsum;
            }

            // Circular buffer of div RGB triples holding the samples currently in the window;
            // stackpointer marks the centre, and the slot at (stackpointer - radius + div) % div
            // is the oldest sample.
            int[][] stack = new int[div][3];
            int r1 = radius + 1;
            int yi = 0;
            int yw = 0;

            // horizontal pass
            for(int y = 0; y < h; ++y) {
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;

                // Primes the window for x = 0. Indices left of the row clamp to the first pixel
                // and those past the end clamp to wm. Each sample gets weight radius+1-|i|;
                // samples at or left of centre go into the out-sums and the rest into the in-sums.
                for(int i = -radius; i <= radius; ++i) {
                    int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    int[] sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    int rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    if(i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }

                int stackpointer = radius;

                // After emitting an average the window slides one step. Subtracting the out-sum
                // lowers every left-side weight by one, and the oldest sample leaves the out-sum.
                // The entering sample overwrites its slot and joins the in-sum, adding the in-sum
                // raises each right-side weight by one, and the new centre sample moves from the
                // in-sum to the out-sum.
                for(int x = 0; x < w; ++x) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] stackstart = stack[(stackpointer - radius + div) % div];
                    routsum -= stackstart[0];
                    goutsum -= stackstart[1];
                    boutsum -= stackstart[2];
                    // The entering column, x+radius+1 clamped to the last column, is the same for
                    // every row, so it is computed only while the first row runs.
                    if(y == 0) {
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }

                    int p = pix[yw + vmin[x]];
                    stackstart[0] = (p & 0xff0000) >> 16;
                    stackstart[1] = (p & 0xff00) >> 8;
                    stackstart[2] = p & 0xff;
                    rinsum += stackstart[0];
                    ginsum += stackstart[1];
                    binsum += stackstart[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    int[] sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    ++yi;
                }
                // yw marks the start of the next row; yi advanced once per pixel and reaches the
                // same value.
                yw += w;
            }

            // vertical pass
            for(int x = 0; x < w; ++x) {
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                // Starts radius rows above the top. max(0, yp) repeats row 0 above the image, and
                // yp stops advancing once i reaches hm, so rows below repeat the last row. For h =
                // 3 and radius 4 the rows read are 0,0,0,0,0,1,2,2,2.
                int yp = -radius * w;

                for(int i = -radius; i <= radius; ++i) {
                    int index = Math.max(0, yp) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = r[index];
                    sir[1] = g[index];
                    sir[2] = b[index];
                    int rbs = r1 - Math.abs(i);
                    rsum += r[index] * rbs;
                    gsum += g[index] * rbs;
                    bsum += b[index] * rbs;
                    if(i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }

                    if(i < hm) {
                        yp += w;
                    }
                }

                int index = x;
                int stackpointer = radius;

                for(int y = 0; y < h; ++y) {
                    // keep the alpha channel, replace the colour channels
                    pix[index] = pix[index] & 0xff000000 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] stackstart = stack[(stackpointer - radius + div) % div];
                    routsum -= stackstart[0];
                    goutsum -= stackstart[1];
                    boutsum -= stackstart[2];
                    if(x == 0) {
                        // Here vmin holds the offset (row*w) of the entering row, clamped to the
                        // last row and filled only during the first column.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }

                    int p = x + vmin[y];
                    stackstart[0] = r[p];
                    stackstart[1] = g[p];
                    stackstart[2] = b[p];
                    rinsum += stackstart[0];
                    ginsum += stackstart[1];
                    binsum += stackstart[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    int[] sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    // Stepping by w moves down the column.
                    index += w;
                }
            }

            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }
}
