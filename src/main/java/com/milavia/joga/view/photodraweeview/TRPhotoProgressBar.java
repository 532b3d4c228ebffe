/*
 * ProgressBar that can paint a black filled disc behind its normal indicator. onSizeChanged sizes
 * the disc's rectangle to the whole view, and onDraw paints the disc before calling super, so the
 * indicator is drawn on top. setDrawBackground(false) leaves only the standard ProgressBar
 * drawing.
 */
package com.milavia.joga.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TRPhotoProgressBar extends ProgressBar {

    private final RectF arcRect = new RectF();

    private Paint paint;
    private boolean drawBackground = true;

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public TRPhotoProgressBar(Context context) {
        super(context);
        initPaint(context);
    }

    public TRPhotoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TRPhotoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc fills the full bounds, so a view that is not square gets an ellipse rather than
        // a circle.
        arcRect.left = 0;
        arcRect.right = w;
        arcRect.top = 0;
        arcRect.bottom = h;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (drawBackground) {
            // useCenter true with a 360-degree sweep and the FILL style draws a solid disc.
            canvas.drawArc(arcRect, 0, 360, true, paint);
        }
        super.onDraw(canvas);
    }
}
