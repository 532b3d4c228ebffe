/*
 * An image view that holds a release flag, an optional listener and a bounds rectangle, and offers
 * a static check of whether an attachment's image would be taller than a limit once scaled down to
 * a given width.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRSize;

public class TRLongImageView extends AppCompatImageView {

    private boolean release = false;

    private LongImageListener longImageListener;

    private Rect imageBounds = new Rect();

    public TRLongImageView(Context context) {
        super(context);
    }

    public TRLongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TRLongImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLongImageListener(LongImageListener longImageListener) {
        this.longImageListener = longImageListener;
    }

    public void setRelease(boolean release) {
        this.release = release;
    }

    /**
     * Returns false when the attachment, its size, or a non-positive width or height is given.
     * Only an image wider than screenWeidth is scaled, keeping its aspect ratio with integer
     * division; a narrower one keeps its own height. Example: a 2000x3000 image with screenWeidth
     * 1000 scales to 3000*1000/2000 = 1500, which exceeds a maxHeight of 1200 and returns true. A
     * 800x1100 image stays at 1100 and returns false for the same limit.
     */
    public static boolean isExceedingHeight(TRImageTextEntry.Attachment attachment, int screenWeidth, int maxHeight) {
        if (attachment == null || attachment.getImgSize() == null) {
            return false;
        }
        TRSize size = attachment.getImgSize();
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            return false;
        }
        int afterHeight = size.getHeight();
        if (size.getWidth() > screenWeidth) {
            afterHeight = size.getHeight() * screenWeidth / size.getWidth();
        }
        if (afterHeight > maxHeight) {
            return true;
        }
        return false;
    }

    /**
     * Listener for long image events.
     */
    public interface LongImageListener {

    }
}
