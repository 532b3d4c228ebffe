/*
 * Image view that measures with its width spec for both dimensions, so width and height get the
 * same constraint.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.util.AttributeSet;

import com.milavia.core.view.TRImageView;

public class TRSquareImageView extends TRImageView {


    public TRSquareImageView(Context context) {
        super(context);
    }

    public TRSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TRSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
