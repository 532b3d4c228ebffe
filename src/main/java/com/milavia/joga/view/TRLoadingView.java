/*
 * Draws a fixed-size spinner inside a square whose side comes from a dimension resource: a
 * rotating inner drawable, an optional centered percentage over it, and an optional outer drawable
 * on top. A ValueAnimator running from 0 to 1 over one second drives the turn, and each update
 * maps the fraction to degrees and invalidates. onDraw starts the animator whenever autoStart is
 * set and it is not running.
 */
package com.milavia.joga.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.funny.joga.R;

public class TRLoadingView extends View {
    private boolean showInner = true;

    private boolean autoStart = true;

    private Rect sizeRect;
    private String progressText;
    private Drawable innerDrawable;
    private Drawable outerDrawable;
    private boolean showOuter;
    private float rotation;
    private Rect textBounds;
    private Paint textPaint;
    private int textWidth;
    private int textHeight;
    private boolean showProgress;

    private ValueAnimator rotateAnimator;
    /**
     * Example: a fraction of 0.25 gives 90 degrees of rotation.
     */
    private ValueAnimator.AnimatorUpdateListener rotationListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float percent = (float) animation.getAnimatedValue();
            float rotateCount = percent * 360;
            TRLoadingView.this.rotation = rotateCount;
            TRLoadingView.this.invalidate();
        }
    };

    public TRLoadingView(Context context) {
        super(context.getApplicationContext());
        initView();
    }

    public TRLoadingView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        initView();
    }

    public TRLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        initView();
    }

    public void setShowProgress(boolean show){
        this.showProgress = show;
    }

    /**
     * Rebuilds the text and measures its width, which onDraw uses to center it horizontally.
     */
    public void setProgress(int value){
        progressText = value+"%";
        textPaint.getTextBounds(progressText, 0, progressText.length(),textBounds);
        textWidth = textBounds.width();
    }

    /**
     * Both drawables get the same square bounds, so they overlap exactly. setProgress(0) runs last
     * because it needs textPaint and textBounds to exist.
     */
    private void initView() {
        sizeRect = new Rect();
        sizeRect.left = 0;
        sizeRect.right = getResources().getDimensionPixelSize(R.dimen.gd);
        sizeRect.top = 0;
        sizeRect.bottom = getResources().getDimensionPixelSize(R.dimen.gd);

        outerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.mt);
        innerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.mu);
        outerDrawable.setBounds(sizeRect.left, sizeRect.top, sizeRect.right, sizeRect.bottom);
        innerDrawable.setBounds(sizeRect.left, sizeRect.top, sizeRect.right, sizeRect.bottom);

        rotateAnimator = ValueAnimator.ofFloat(0f,1f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.addUpdateListener(rotationListener);
        textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#43B0FF"));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.hn));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent minus descent, used to center the baseline vertically. Example: ascent -30 and
        // descent 8 give 22, so the baseline sits 11 below the center.
        textHeight = (int) (-fontMetrics.ascent - fontMetrics.descent);
        setProgress(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports the square's size.
        setMeasuredDimension(sizeRect.width(), sizeRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Started from drawing, so the rotation keeps going for as long as the view keeps being
        // drawn while autoStart is true.
        if(autoStart && !rotateAnimator.isRunning()){
            rotateAnimator.start();
        }
        if(showInner) {
            canvas.save();
            // Rotates about the square's center. The restore keeps the text and the outer drawable
            // unrotated.
            canvas.rotate(rotation,sizeRect.centerX(),sizeRect.centerY());
            innerDrawable.draw(canvas);
            canvas.restore();

            if(showProgress){
                canvas.save();
                canvas.drawText(progressText, sizeRect.centerX() - textWidth / 2, sizeRect.centerY() + textHeight / 2, textPaint);
                canvas.restore();
            }
        }
        if(showOuter) {
            outerDrawable.draw(canvas);
        }
    }
}
