/*
 * An image view that draws a progress arc over the image, as a percentage of a set sweep that
 * starts at a set angle. Stroke width, colors and angles come from styled attributes with resource
 * defaults. onSizeChanged and setStrokeWidth inset the arc bounds by half the stroke so the whole
 * line stays inside the view. setProgress changes the value at once, while setProgressDelay posts
 * animateTask, which redraws and, if the target moved meanwhile, calls setProgressDelay again, so
 * progress advances at most one step per delay.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

public class TRImageProgressView extends AppCompatImageView {
    private Paint foregroundPaint;
    private Paint backgroundPaint;

    private int strokeColor;
    private int backgroundColor;
    private float strokeWidth;

    private final RectF arcBounds = new RectF();
    /**
     * Canvas.drawArc measures angles clockwise from 3 o'clock, so 270 starts the arc at 12
     * o'clock.
     */
    private int startAngle = 270;
    private int sweepAngle = 360;

    private int currentProgress;
    private int targetProgress;
    private boolean animating;

    private boolean showSecond;

    /**
     * Holds the last non-negative delay passed in; animateTask reuses it when it reposts.
     */
    private long delayMillis = 100L;

    Runnable animateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // animating is cleared before the repost so that the call below is not rejected as
            // already running.
            animating = false;
            if (targetProgress != currentProgress) {
                setProgressDelay(targetProgress, delayMillis);
            }
        }
    };

    public TRImageProgressView(final Context context) {
        this(context, null);
    }

    public TRImageProgressView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRImageProgressView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int defStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.f2);
        int defStrokeColor = ContextCompat.getColor(getContext(), R.color.el);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.TRImageProgressView, defStyleAttr, 0);
        strokeWidth = ta.getDimension(3, defStrokeWidth);
        strokeColor = ta.getColor(2, defStrokeColor);
        // A transparent default means onDraw skips the background ring unless a color is set.
        backgroundColor = ta.getColor(0, 0x00000000);
        startAngle = ta.getInt(1, startAngle);
        sweepAngle = ta.getInt(4, sweepAngle);
        ta.recycle();

        foregroundPaint = new Paint();
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        foregroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setColor(strokeColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
    }

    public void setStrokeColor(int color) {
        if (foregroundPaint != null) {
            strokeColor = color;
            foregroundPaint.setColor(strokeColor);
        }
    }

    public void setStrokeWidth(int width) {
        if (foregroundPaint != null) {
            strokeWidth = width;
            foregroundPaint.setStrokeWidth(strokeWidth);
            backgroundPaint.setStrokeWidth(strokeWidth);
            // Bounds come from the current size; before the first layout getWidth() is 0, giving
            // inverted bounds until onSizeChanged sets them.
            arcBounds.set(strokeWidth / 2f, strokeWidth / 2f, getWidth() - strokeWidth / 2f, getHeight() - strokeWidth / 2f);
            invalidate();
        }
    }

    public void setShowSecond(boolean showSecond) {
        this.showSecond = showSecond;
    }

    public void setProgress(int progress) {
        targetProgress = progress;
        currentProgress = progress;
        invalidate();
    }

    public void setProgressDelay(int progress, long delay) {
        targetProgress = progress;
        // A repeat value, or a call made while a step is pending, only records the target;
        // animateTask picks it up when it runs.
        if (currentProgress == progress || animating) {
            return;
        }

        animating = true;
        currentProgress = progress;
        // A negative delay keeps the previous delayMillis.
        if (delay >= 0) {
            delayMillis = delay;
        }
        postDelayed(animateTask, delayMillis);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        arcBounds.left = strokeWidth / 2f;
        arcBounds.right = w - strokeWidth / 2f;
        arcBounds.top = strokeWidth / 2f;
        arcBounds.bottom = h - strokeWidth / 2f;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The full background ring needs both a non-transparent color and showSecond set.
        if (backgroundColor != 0x00000000 && showSecond) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backgroundPaint);
        }
        if (currentProgress > 0) {
            // Integer math multiplies before dividing: progress 25 with sweep 360 gives 90
            // degrees; progress 0 or less draws nothing, and values above 100 go past the sweep.
            canvas.drawArc(arcBounds, startAngle, currentProgress * sweepAngle / 100, false, foregroundPaint);
        }
    }
}
