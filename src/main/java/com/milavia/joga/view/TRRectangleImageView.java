/*
 * Clips an image view's drawn content to a rounded rectangle. onMeasure records the measured size.
 * draw builds the rounded outline from that size, renders the normal image into an offscreen
 * layer, then erases everything outside the outline before the layer is composited. The corner
 * radius defaults to 12 pixels, survives state save and restore, and is read again on each draw.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TRRectangleImageView extends AppCompatImageView {


    private int   borderRadius;

    private Paint paint;

    private int   viewWidth;
    private int   viewHeight;

    public TRRectangleImageView(Context context) {
        super(context);
        initView(context);
    }

    public TRRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TRRectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        // The radius is used directly as path coordinates in pixels, serving both as the inset of
        // each straight edge and as the span of each corner curve.
        borderRadius = 12;


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

    }



    @Override
    public void draw(Canvas canvas) {
        System.currentTimeMillis();

        Path path = new Path();
        // Each corner is a quadratic curve whose control point sits on the true corner, e.g. from
        // (w-12,0) via (w,0) to (w,12) for the top right.
        path.moveTo(borderRadius, 0);
        path.lineTo(viewWidth - borderRadius, 0);
        path.quadTo(viewWidth, 0, viewWidth, borderRadius);
        path.lineTo(viewWidth, viewHeight - borderRadius);
        path.quadTo(viewWidth, viewHeight, viewWidth - borderRadius, viewHeight);
        path.lineTo(borderRadius, viewHeight);
        path.quadTo(0, viewHeight, 0, viewHeight - borderRadius);
        path.lineTo(0, borderRadius);
        path.quadTo(0, 0, borderRadius, 0);

        // The offscreen layer confines the erase below to this view's own pixels instead of
        // cutting holes in whatever the canvas already held.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);
        // With an opaque paint, DST_OUT removes destination pixels wherever it draws. The inverse
        // fill type makes it draw only outside the rounded path, which leaves the four corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(count);
        paint.setXfermode(null);

    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap it
        // before reading the radius.
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_border_radius", borderRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            borderRadius = bundle.getInt("state_border_radius");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(int borderRadius) {
        // No redraw is requested here; the new radius appears on the next draw.
        this.borderRadius = borderRadius;
    }



}
