package com.milavia.joga.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 动态调整文字大小以适应自身尺寸
 */

public class TRReSizeTextView extends AppCompatTextView {


    /*
    是否要改变TextView的文字大小
     */
    private boolean needsResize  = false;
    //最大文字大小
    private float   maxTextSize  = 0.0f;
    //最小文字大小
    private float   minTextSize  = 1.0f;
    //行间距乘数
    private float   lineSpacingMultiplier = 1.0f;
    //行间距增量
    private float   lineSpacingAdd        = 0.0f;

    //content是否显示省略号
    private boolean addEllipsis = true;
    //原始文字大小
    private float   originalTextSize;

    public TRReSizeTextView(Context context){
        this(context,null);
    }


    public TRReSizeTextView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public TRReSizeTextView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        // The TextView constructor sets text before this line runs. originalTextSize is still 0
        // then, so resizeText and resetTextSize do nothing.
        originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Each text change starts again from originalTextSize, so fitting can grow or shrink from
        // there rather than from the last fitted size.
        needsResize = true;
        resetTextSize();
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        // Fits at once. While the view has no width or height yet this returns early and leaves
        // needsResize set for onLayout.
        resizeToFit();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only marks the view. The fitting waits for onLayout, where the new bounds are known.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    public void setTextSize(final float size){
        super.setTextSize(size);
        // Any size set from outside becomes the base that resetTextSize returns to.
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size){
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }



    /**
     * Set the upper text size and invalidate the view
     *
     * @param maxTextSize
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size
     *
     * @return
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit
     *
     * @return
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the ellipsis flag
     *
     * @param addEllipsis
     */
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Return the ellipsis flag
     *
     * @return
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * Reset the text to the original size
     */
    public void resetTextSize() {
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            // maxTextSize follows the reset size, but computeFitTextSize does not read it.
            maxTextSize = originalTextSize;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (changed || needsResize) {
            // These limits use compound padding, which includes compound drawables, as
            // resizeToFit does.
            final int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            final int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }




    public void setBounds(final RectF bounds) {
        // A null bounds is ignored.
        if (null!=bounds){
            setLeft((int) bounds.left);
            setTop((int) bounds.top);
            setRight((int) bounds.right);
            setBottom((int) bounds.bottom);
            resizeToFit();
        }
    }

    public void resizeToFit() {
        int height = (getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
        int width = (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
        resizeText(width,height);
    }

    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text or if the original text size has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || originalTextSize == 0) {
            return;
        }

        float textSize = computeFitTextSize(width, height, text);
        applyTextSize(textSize);

        // Reset force resize flag
        needsResize = false;

    }

    private void applyTextSize(float textSize) {
        // Goes through the override above, so originalTextSize also takes the fitted size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Reapplies the spacing kept by setLineSpacing, so measuring and drawing use the same
        // values.
        setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);
    }

    private float computeFitTextSize(final int width, final int height, final CharSequence text) {
        // A copy of the paint, so trial sizes do not change what the view draws.
        TextPaint textPaint = new TextPaint(getPaint());
        float textSize = textPaint.getTextSize();
        int textHeight = measureHeight(text, textPaint,width,textSize);
        // Steps 1 px at a time. It goes down while the text is taller than height, never below
        // minTextSize, and otherwise up while the next size still fits. Example: height 40 and
        // size 20 measuring 48 tries 19, 18 and so on until the text fits. A start size below
        // minTextSize skips the loop and is kept.
        while (textSize >= minTextSize){
            if (textHeight > height){
                // Already at the lower limit, a smaller size is not allowed
                if (textSize <= minTextSize){
                    break;
                }
                // Too big, decrease and restart loop
                textSize = Math.max(textSize - 1, minTextSize);
                textHeight = measureHeight(text, textPaint,width,textSize);
            } else {
                if (textHeight >= height){
                    break;
                }
                // Try one step larger and keep it only if it still fits
                float largerSize = textSize + 1f;
                textHeight = measureHeight(text, textPaint,width,largerSize);
                if (textHeight > height){
                    break;
                }
                textSize = largerSize;
            }
        }

        return textSize;
    }

    private int measureHeight(CharSequence source, TextPaint paint, int width, float textSize) {
        int result = 0;
        int layoutHeight = 0;

        paint.setTextSize(textSize);
        // Uses the same spacing and includePad as the view, so the measured height matches what is
        // drawn at that width.
        StaticLayout layout = new StaticLayout(source, paint, width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);

        // Return the height of the laid out text
        layoutHeight = layout.getHeight();
        result =  layoutHeight;

        return result;
    }


}
