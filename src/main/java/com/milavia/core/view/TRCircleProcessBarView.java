/*
 * Custom view that draws a 270-degree arc whose start angle a ValueAnimator turns once a second,
 * over a faint full circle unless that is switched off. The animator lives from attach to detach:
 * onAttachedToWindow builds and starts it, onDetachedFromWindow cancels and drops it, and each
 * frame stores the new angle and redraws.
 */
package com.milavia.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The load-more footer's spinner: an arc that turns while the view is shown, over an optional
 * faint circle.
 */
public class TRCircleProcessBarView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean circleBackgroundEnabled = true;
    private float angle;
    private ValueAnimator animator;

    public TRCircleProcessBarView(Context context) {
        this(context, null);
    }

    public TRCircleProcessBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, for example 6px on a density-2 screen; both paints
        // share this width.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.GRAY);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        // Black at alpha 0x22 out of 0xFF, about 13% opacity.
        circlePaint.setColor(0x22000000);
    }

    public void setProgressColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setCircleBackgroundEnabled(boolean enabled) {
        circleBackgroundEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        // A linear 0 to 360 sweep over 1000ms, repeated forever, gives one steady turn per second
        // with no pause at the wrap.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling stops the update callbacks, so a detached view is no longer invalidated
            // on every frame.
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the full stroke width so the stroke, centred on the oval's edge, stays inside
        // the view; a 40px view with a 6px stroke draws its oval from 6 to 34.
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (circleBackgroundEnabled) {
            canvas.drawOval(bounds, circlePaint);
        }
        // Sweeping 270 of 360 degrees leaves a quarter gap; useCenter false draws only the arc,
        // not a wedge to the centre.
        canvas.drawArc(bounds, angle, 270, false, arcPaint);
    }
}
