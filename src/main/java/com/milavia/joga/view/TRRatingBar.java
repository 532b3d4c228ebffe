/*
 * Shows a horizontal row of star ImageViews that displays a score and lets the user tap a star to
 * pick one. The constructor reads the styled attributes, then builds starCount square stars
 * through createStarView. setStar repaints each child with the fill, half or empty drawable for a
 * given mark. onTouch passes the tapped star's 1-based position to setStar on touch down and to
 * the listener on touch up. Drawables changed through the setters are used by the next setStar
 * call, but size and count only matter while the constructor builds the stars.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

import java.math.BigDecimal;

public class TRRatingBar extends LinearLayout implements View.OnTouchListener {

    /**
     * When false, touch down no longer repaints the stars, but touch up still reports the touched
     * position to the listener.
     */
    private boolean    clickable; // 能否改变
    private int        starCount; // 星星总数
    private float      starImageSize; // 星星图标大小
    private Drawable   starEmptyDrawable; // 星星空心图标
    private Drawable   starFillDrawable;  // 星星实心图标
    private Drawable   starHalfDrawable;  //	星星半心图标

    public void setStarHalfDrawable(Drawable starHalfDrawable) {
        this.starHalfDrawable = starHalfDrawable;
    }

    public interface OnRatingChangeListener{
        /**
         * Receives the 1-based index of the star the finger is lifted from.
         */
        void onRatingChanged(int position);
    }

    private OnRatingChangeListener listener;



    public void setOnRatingChangeListener(OnRatingChangeListener listener){
        this.listener = listener;
    }


    /**
     * 是否能触摸改变评分(默认可改变)
     * @param clickable
     */
    public void setmClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 设置星星实心图标
     * @param starFillDrawable
     */
    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    /**
     * 设置星星空心图标
     * @param starEmptyDrawable
     */
    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    /**
     * 设置星星图标大小(正方形)
     * @param starImageSize
     */
    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    public TRRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.TRRatingBar);
        // 属性下标: 0 可点击, 1 星星总数, 2 空心, 3 实心, 4 半心, 5 图标大小
        starImageSize = typedArray.getDimension(5, 20);
        starCount = typedArray.getInteger(1, 5);
        starEmptyDrawable = typedArray.getDrawable(2);
        starFillDrawable = typedArray.getDrawable(3);
        starHalfDrawable = typedArray.getDrawable(4);
        clickable = typedArray.getBoolean(0, true);
        typedArray.recycle();

        // Every field above must be read before this loop, because createStarView sizes, spaces
        // and fills each star from them.
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = createStarView(context, attrs, i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnTouchListener(this);
            // The star at index 4 starts with the fill drawable; every other star keeps the empty
            // drawable set in createStarView.
            if (i == 4) {
                imageView.setImageDrawable(starFillDrawable);
            }
            addView(imageView);
        }
    }

    private ImageView createStarView(Context context, AttributeSet attrs, int position) {
        ImageView imageView = new ImageView(context);
        // Stars are square, with the float dimension rounded to whole pixels, so 20.6 becomes 21.
        LayoutParams layoutParams = new LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
        // The last star gets no end margin.
        if (position == starCount - 1) {
            layoutParams.setMarginEnd(0);
        } else {
            layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.ev));
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(starEmptyDrawable);
        return imageView;
    }

    public void setStar(float mark) {
        int intPart = (int) mark;//整数部分
        // Subtracting the decimal string forms keeps the fraction exact: 3.7 gives 0.7 rather than
        // the float residue of 3.7f minus 3.
        BigDecimal b1 = new BigDecimal(Float.toString(mark));
        BigDecimal b2 = new BigDecimal(Integer.toString(intPart));
        //小数部分
        float floatPart = b1.subtract(b2).floatValue();

        // Clamps the count of fully filled stars to 0..starCount, so a mark of 7 on five stars
        // fills all five and a negative mark fills none.
        float position = intPart > starCount ? starCount : intPart;
        position = position < 0 ? 0 : position;

        for (int i = 0; i < position; i++) {
            ImageView starImg = (ImageView) getChildAt(i);
            starImg.setImageDrawable(starFillDrawable);
        }

        // Example 3.5 with five stars: children 0 to 2 are filled, child 3 gets the half drawable,
        // and the loop below empties only child 4.
        if (floatPart > 0 && intPart < starCount) {
            ImageView starImg = (ImageView) getChildAt(intPart);
            starImg.setImageDrawable(starHalfDrawable);


            for (int i = starCount - 1; i >= position + 1; i--) {
                ImageView starImg2 = (ImageView) getChildAt(i);
                starImg2.setImageDrawable(starEmptyDrawable);
            }



        } else {
            // Covers whole marks and marks at or past the last star: every star from position
            // onward is emptied, so 2.0 on five stars empties children 2 to 4.
            for (int i = starCount - 1; i >= position; i--) {
                ImageView starImg = (ImageView) getChildAt(i);
                starImg.setImageDrawable(starEmptyDrawable);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (clickable) {
                    // indexOfChild is 0-based, so touching the third star sets a mark of 3 and
                    // fills children 0 to 2.
                    setStar(indexOfChild(v)+1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRatingChanged(indexOfChild(v)+1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning true consumes the down event, which lets the same star receive the later up
        // event that notifies the listener.
        return true;
    }
}
