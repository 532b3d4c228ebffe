/*
 * Image view that overlays a circular progress indicator: a black filled disc, an outline ring and
 * a pie wedge whose angle follows progress from 0 to 100, the ring and wedge in the same resource
 * colour. onSizeChanged lays out the three rectangles and onDraw paints them over the image.
 * setProgress applies a value at once, while setProgressDelay queues it through progressUpdater,
 * so rapid updates are coalesced into the newest value and redrawn one step per delay.
 */
package com.milavia.joga.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.funny.joga.R;

public class TRCircleProgressView extends AppCompatImageView {

    private final RectF backgroundRect = new RectF();
    private final RectF progressRect = new RectF();
    private final RectF fillRect = new RectF();

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint fillPaint;
    private int strokeWidth;
    private int innerPadding;
    private int basePadding;

    private int progress;
    private int lastProgress;
    private boolean pending;
    private int startAngle = 270;
    private int sweepAngle = 360;
    private long defaultDelay = 50; //进度刷新的默认延迟(毫秒)
    private boolean drawBackground = true;

    /**
     * Runs after a queued delay: it redraws with progress, clears pending, and if a newer value
     * has arrived in lastProgress in the meantime, queues that value with defaultDelay. Example:
     * from 10, calling setProgressDelay(20) and then setProgressDelay(30) within 50 ms draws 20
     * first and 30 about 50 ms later.
     */
    Runnable progressUpdater = new Runnable() { //进度渲染
        @Override
        public void run() {
            invalidate();
            pending = false;
            if (lastProgress != progress) {
                setProgressDelay(lastProgress, defaultDelay);
            }
        }
    };

    public TRCircleProgressView(Context context) {
        this(context, null);
    }

    public TRCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = ContextCompat.getColor(getContext(), R.color.colorWhite);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dv);
        innerPadding = getResources().getDimensionPixelOffset(R.dimen.f2); //缝隙间距1
        basePadding = getResources().getDimensionPixelOffset(R.dimen.fv); //间距2 进度条与ImageView间距

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND); //两端边缘圆润
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(color);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
    }

    /**
     * The ring and wedge insets depend on strokeWidth but are recomputed only in onSizeChanged.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (progressPaint != null) {
            this.strokeWidth = strokeWidth;
            progressPaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Applies progress immediately and cancels any queued update, so a queued update cannot later
     * overwrite this value.
     */
    public void setProgress(int progress) {
        removeCallbacks(progressUpdater); //删除渲染任务
        pending = false;
        this.progress = progress;
        this.lastProgress = progress;
        invalidate();
    }

    public void setProgressDelay(int progress) {
        setProgressDelay(progress, -1);
    }

    /**
     * 通过百分比和延迟时间显示进度动画
     */
    public void setProgressDelay(int progress, long delay) {
        // lastProgress always records the newest request; while an update is pending only
        // lastProgress changes, and progressUpdater picks it up when it runs. A value equal to
        // progress schedules nothing.
        this.lastProgress = progress;
        if (this.progress != progress && !pending) {
            pending = true;
            this.progress = progress;
            long realDelay = delay < 0 ? defaultDelay : delay;
            //此处会执行进度渲染任务progressUpdater(),重新绘制视图
            postDelayed(progressUpdater, realDelay);
        }
    }

    //获取当前进度
    public int getProgress() {
        return progress;
    }

    //获取上一次进度的最后结果
    public int getLastProgress() {
        return lastProgress;
    }

    /**
     * 每次视图尺寸发生变化都会记录，重载-->重新计算图形尺寸
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundRect.left = 0;
        backgroundRect.right = w;
        backgroundRect.top = 0;
        backgroundRect.bottom = h;

        backgroundPaint.setStrokeWidth((progressRect.right - progressRect.left) / 2);

        // The ring is inset by half its stroke plus basePadding so the stroke stays inside the
        // view. Example: w = 100, stroke 4 and basePadding 2 give left 4 and right 96.
        progressRect.left = strokeWidth / 2.0F + basePadding;
        progressRect.right = w - strokeWidth / 2.0F - basePadding;
        progressRect.top = strokeWidth / 2.0F + basePadding;
        progressRect.bottom = h - strokeWidth / 2.0F - basePadding;

        // The wedge is inset by the whole stroke plus innerPadding, leaving a gap to the ring;
        // with innerPadding 2 the example above gives left 8 and right 92, two pixels inside the
        // ring's inner edge at 6.
        float fillPadding = strokeWidth + innerPadding;
        fillRect.left = fillPadding + basePadding;
        fillRect.right = w - fillPadding - basePadding;
        fillRect.top = fillPadding + basePadding;
        fillRect.bottom = h - fillPadding - basePadding;

        fillPaint.setStrokeWidth((fillRect.right - fillRect.left) / 2);
    }

    /**
     * 执行绘制图形
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //ImageView 会根据视图尺寸变化，重新在此绘制图形
        super.onDraw(canvas);

        if (drawBackground) {
            canvas.drawArc(backgroundRect, 0, 360, true, backgroundPaint);
        }

        // A zero stroke width would draw a hairline, so the ring is skipped instead.
        if (strokeWidth != 0) {
            //绘制进度条外环
            canvas.drawArc(progressRect, startAngle, sweepAngle, false, progressPaint);
        }

        // The sweep uses integer maths, so 45 gives 45 * 360 / 100 = 162 degrees, starting at
        // startAngle 270, which Canvas places at the top, and running clockwise.
        if (progress > 0) {
            //绘制进度
            canvas.drawArc(fillRect, startAngle, progress * sweepAngle / 100, true, fillPaint);
        }
    }
}
