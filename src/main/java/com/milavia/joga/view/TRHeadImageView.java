/*
 * Draws the head image and, for one user type, a badge drawable over its bottom-right corner. The
 * constructor loads the badge once into a static drawable and reads the badge size and a padding
 * flag from styled attributes. onDraw places the badge either at that fixed size or, when no size
 * is set, over the lower-right third. setUserType and setCertIconSize don't invalidate, so new
 * values show only on the next redraw.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milavia.core.view.TRImageView;
import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

public class TRHeadImageView extends TRImageView {

    private int userType;
    private int certIconWidth;
    private int certIconHeight;
    /**
     * Every instance shares this drawable, and each onDraw sets its bounds just before drawing it.
     */
    private static Drawable defaultIcon;

    private final boolean includePadding;

    public TRHeadImageView(final Context context) {
        this(context, null);
    }

    public TRHeadImageView(final Context context,
                           final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRHeadImageView(final Context context,
                           final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (defaultIcon == null) {
            defaultIcon = context.getResources().getDrawable(R.drawable.nf);
        }
        // The indices 0 to 2 are positions in the Styleables.TRHeadImageView array; missing
        // attributes default to size 0 and no padding.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.TRHeadImageView);
        certIconWidth = ta.getDimensionPixelOffset(2, 0);
        certIconHeight = ta.getDimensionPixelOffset(1, 0);
        includePadding = ta.getBoolean(0, false);

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The default userType of 0, or any negative value, draws only the image.
        if (userType <= 0) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // For a canvas 100 wide with 10 padding on each side, this gives 110, and the translate
        // below shifts the badge back by 10, so its right edge lands at 100.
        if (includePadding) {
            width += getPaddingRight();
            height += getPaddingBottom();
        }

        int left, top, right, bottom;
        if (certIconWidth > 0 && certIconHeight > 0) {
            left = width - certIconWidth;
            top = height - certIconHeight;
            right = width;
            bottom = height;
        } else {
            // If either size is 0 or less, a 90 by 90 canvas gives a badge from (60, 60) to (90,
            // 90).
            left = width * 2 / 3;
            top = height * 2 / 3;
            right = width;
            bottom = height;
        }

        canvas.translate(-getPaddingLeft(), -getPaddingTop());

        // Only user type 2 gets the certification badge
        switch (userType) {
            case 4:
                break;
            case 2:
                if (defaultIcon != null) {
                    defaultIcon.setBounds(left, top, right, bottom);
                    defaultIcon.draw(canvas);
                }
                break;
        }
    }

    /**
     * Passing 0 for either value returns onDraw to the two-thirds placement.
     */
    public void setCertIconSize(int w, int h) {
        certIconWidth = w;
        certIconHeight = h;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
