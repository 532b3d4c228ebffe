/*
 * Draws a round record button as concentric circles in one square view: a filled inner circle, a
 * semi-transparent stroked ring, and a fading ripple shown while a pressed finger moves. A touch
 * down starts pressAnimator, whose listener grows the inner radius by innerGrowth over 200 ms and
 * calls onLongTouch when the growth completes while the finger is still down. Release reverses
 * that growth. Any move sets longPressing, and onDraw then runs expandAnimator, whose listener
 * widens the ripple and lowers its alpha. All geometry is fixed once in initView from styled
 * attributes, and onMeasure sizes the view to hold the widest ripple.
 */
package com.milavia.joga.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

public class TRStartRecordButton extends View{

    private PointF innerCenter;
    private PointF ringCenter;
    private float innerRadius;//中心圆的半径，实心
    /**
     * Resting radius; each press frame recomputes innerRadius from it, so growth never accumulates
     * across presses.
     */
    private float innerBaseRadius;
    private float expandRadius;//波纹的半径
    private float expandBaseRadius;
    private float innerGrowth;//按压中心圆增长的高度
    private float expandGrowth;//扩展波纹的高度
    private float ringOffset;//圆环距离中心圆的高度
    private float ringRadius;//圆环的半径
    private int ringStrokeWidth;//圆环宽度

    private int expandMaxAlpha = 60;//波纹最大透明度
    private int expandAlpha;//波纹透明度

    private int fillColor;
    private int ringColor;

    private boolean clickable = true;


    /**
     * pressed lasts from down to up and gates onLongTouch; longPressing is set by any move and
     * makes onDraw show the ripple.
     */
    private boolean pressed = false;
    private boolean longPressing = false;

    private LongTouchListener longTouchListener;


    private Paint paint;

    public TRStartRecordButton(Context context) {
        super(context);
        initView(null);
    }

    public TRStartRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public TRStartRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public void setOnLongTouchListener(LongTouchListener longTouchListener) {
        this.longTouchListener = longTouchListener;
    }

    private ValueAnimator pressAnimator;
    private ValueAnimator.AnimatorUpdateListener pressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            final float b = innerGrowth * value;
            //按下操作，中心圆增长
            innerRadius = innerBaseRadius;
            innerRadius += b;
            // Fires only on a frame whose value is exactly 1 with pressed true, that is when the
            // 200 ms growth completes with the finger down; lifting earlier skips it.
            if(Math.abs(value) == 1f && pressed) {
                if(longTouchListener != null) {
                    longTouchListener.onLongTouch();
                }
            }
            invalidate();
        }
    };

    private ValueAnimator expandAnimator;
    private ValueAnimator.AnimatorUpdateListener expandUpdateListener = new ValueAnimator.AnimatorUpdateListener(){
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            expandRadius = expandBaseRadius;
            expandRadius += expandGrowth * value;
            // Alpha falls from expandMaxAlpha to 0 as value goes from 0 to 1; value 0.5 gives 30.
            expandAlpha = (int) (expandMaxAlpha * (1 - value));
            invalidate();
        }
    };

    private void initView(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        pressAnimator = ValueAnimator.ofFloat(0, 1);
        pressAnimator.addUpdateListener(pressUpdateListener);
        pressAnimator.setDuration(200);

        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.addUpdateListener(expandUpdateListener);
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.setDuration(800);
        // Without attributes every radius, growth and color stays zero, so onMeasure yields a 0 by
        // 0 view.
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.TRStartRecordButton);
            innerRadius = typedArray.getDimension(1, 0);
            innerGrowth = typedArray.getDimension(5, 0);
            expandGrowth = typedArray.getDimension(4, 0);
            ringOffset = typedArray.getDimension(3, 0);
            fillColor = typedArray.getColor(0, 0);
            ringColor = typedArray.getColor(2, 0);
            typedArray.recycle();
            innerBaseRadius = innerRadius;
            // The ripple starts at the edge of the fully grown inner circle and widens by up to
            // expandGrowth, ending at half the measured size.
            expandRadius = innerRadius + innerGrowth;
            expandBaseRadius = expandRadius;
        }

        ringStrokeWidth = getResources().getDimensionPixelSize(R.dimen.f2);
        expandAlpha = expandMaxAlpha;

        innerCenter = new PointF();
        innerCenter.set(innerRadius + innerGrowth + expandGrowth,
                innerRadius + innerGrowth + expandGrowth);
        ringRadius = innerRadius + ringOffset;
        ringCenter = new PointF();
        // Subtracting ringOffset cancels the one inside ringRadius, so the ring shares the inner
        // circle's center: innerRadius 30, ringOffset 4 and growths 6 and 10 give ringRadius 34
        // and a center of 34 + 16 - 4 = 46.
        ringCenter.set(ringRadius + innerGrowth + expandGrowth - ringOffset,
                ringRadius + innerGrowth + expandGrowth - ringOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast truncates before doubling: 30 + 6.5 + 10 = 46.5 becomes 46, so size is 92,
        // replacing whatever super.onMeasure set.
        int size = (int) (innerRadius + innerGrowth + expandGrowth) * 2;
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Listener down and up callbacks fire whatever clickable is, except that cancel calls
        // onTouchUp only when clickable.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(clickable) {
                    //按下去
                    pressed = true;
                    pressAnimator.start();
                }
                if(longTouchListener != null) {
                    longTouchListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(clickable) {
                    longPressing = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(clickable) {
                    pressed = false;
                    longPressing = false;
                    pressAnimator.reverse();
                }
                if(longTouchListener != null) {
                    longTouchListener.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(clickable) {
                    longPressing = false;
                    pressAnimator.reverse();
                    if (longTouchListener != null) {
                        longTouchListener.onTouchUp();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //扩展
        if(longPressing && !pressAnimator.isRunning()) {
            if(!expandAnimator.isRunning()) {
                expandAnimator.start();
            }
            canvas.save();
            paint.setColor(fillColor);
            // setAlpha must follow setColor, because setColor also replaces the paint's alpha.
            paint.setAlpha(expandAlpha);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(innerCenter.x, innerCenter.y, expandRadius, paint);
            canvas.restore();
        }


        //中心圆
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setColor(fillColor);
        canvas.drawCircle(innerCenter.x, innerCenter.y, innerRadius, paint);
        canvas.restore();

        //圆环
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setColor(ringColor);
        paint.setAlpha(178);
        canvas.drawCircle(ringCenter.x, ringCenter.y, ringRadius, paint);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        // Keeps the parent from intercepting this gesture, so an enclosing scroller cannot take
        // over a press-and-hold.
        parent.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onTouchDown comes with every down, and onLongTouch comes when the press growth completes
     * while the finger is held.
     */
    public interface LongTouchListener {
        void onTouchDown();
        void onLongTouch();
        void onTouchUp();
    }
}
