/*
 * Adapts a plain Bitmap to Fresco's CloseableImage so it can sit in Fresco's memory cache; closing
 * it recycles the bitmap and marks the image closed.
 */
package com.milavia.components.d;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.CloseableImage;

public class BitmapImage extends CloseableImage {

    private Bitmap bitmap;

    @Override
    public int getSizeInBytes() {
        return BitmapUtils.sizeOf(bitmap);
    }

    @Override
    public void close() {
        // The field is cleared before recycle, so isClosed turns true, width and height report 0,
        // and a second close recycles nothing.
        Bitmap bitmap = this.bitmap;
        this.bitmap = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean isClosed() {
        return bitmap == null;
    }

    @Override
    public int getWidth() {
        Bitmap bitmap = this.bitmap;
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        Bitmap bitmap = this.bitmap;
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
