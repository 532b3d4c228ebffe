/*
 * Custom view that always measures to a fixed 10dp square and draws one anti-aliased filled circle
 * of 3.5dp radius at its 5dp center. The circle uses a default color that setDotsColor replaces
 * before redrawing.
 */
package com.milavia.components.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a single small dot.
 */
public class TRSmallPoint extends View {

    //默认小点颜色
    private int dotsColor = Color.parseColor("#f74c31");
    //小点半径，单位dp
    private float radius = 3.5f;
    private Paint paint;
    private Context context;
    private int center;
    private int size;

    public TRSmallPoint(Context context) {
        super(context);
        setup(context);
    }

    public TRSmallPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TRSmallPoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(dotsColor);
        paint.setAntiAlias(true);

        //小点圆心位置
        center = MiscUtils.dp2px(this.context, 5.0f);

        //View的大小
        size = MiscUtils.dp2px(this.context, 10.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is converted on every draw; the center at 5dp, minus or plus 3.5dp, spans
        // 1.5dp to 8.5dp, so the dot fits inside the 10dp square.
        canvas.drawCircle(center, center, MiscUtils.dp2px(this.context, this.radius), paint);
    }

    public void setDotsColor(int color) {
        this.dotsColor = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super measured, so layout width and height settings never change the
        // view's size.
        setMeasuredDimension(size, size);
    }
}
