/*
 * Static bitmap helpers: a two-pass sampled decode from a file path, WebP export to a file,
 * rounded-corner clipping, and byte size through Fresco's BitmapUtil.
 */
package com.milavia.components.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.imageutils.BitmapUtil;
import com.milavia.components.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private final static String TAG = "c";

    public static Bitmap decodeSampled(String src, int rawSize)
            throws IOException {
        InputStream input = new BufferedInputStream(new FileInputStream(new File(src)));
        Options options = new Options();
        // The first pass reads only the dimensions into options; it consumes the stream, so the
        // file is opened again for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        input = new BufferedInputStream(new FileInputStream(new File(src)));
        options.inSampleSize = calculateSampleSize(options.outWidth,
                options.outHeight, rawSize);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    /**
     * The shorter side divided by rawSize gives the factor. For 4000x3000 with rawSize 1000, this
     * gives 3000/1000 = 3, which BitmapFactory rounds down to 2 because it uses powers of two. A
     * shorter side at or below rawSize keeps 1, and a non-positive quotient falls back to 1.
     */
    private static int calculateSampleSize(int width, int height, int rawSize) {
        int inSampleSize = 1;
        if (width > height && height > rawSize) {
            inSampleSize = height / rawSize;
        } else if (width < height && width > rawSize) {
            inSampleSize = width / rawSize;
        } else if (width == height && width > rawSize) {
            inSampleSize = width / rawSize;
        }
        if (inSampleSize <= 0) {
            return 1;
        } else {
            return inSampleSize;
        }
    }

    public static boolean saveAsWebp(File file, Bitmap bitmap) {
        // A failed delete is only logged; the FileOutputStream below then overwrites the file.
        if (file.exists()) {
            if (!file.delete()) {
                Logger.debug(TAG, "save bitmap failed!");
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90 of 100; true is returned once the stream closes without an exception,
            // whatever compress reports.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (out != null) {
                try {
                    // After success this second close has no effect; it matters when an exception
                    // skipped the first one.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    public static Bitmap roundCorners(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Start fully transparent so pixels outside the rounded rectangle stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the opaque mask was drawn, so the red color never
        // shows and only the rounded shape of the bitmap remains.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static int sizeOf(Bitmap bitmap) {
        return BitmapUtil.getSizeInBytes(bitmap);
    }
}
