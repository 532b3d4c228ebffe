/*
 * Vertical layout that shows text clipped to a maximum line count with a toggle row below it, and
 * animates its own height between the clipped and full text when the toggle is tapped. Clipping is
 * opt-in through setExpandEnable. After that, each setText triggers a measure pass in onMeasure,
 * and only text longer than maxLines gets the toggle and tap-to-expand. The height animation uses
 * collapsedHeight, fullHeight and offsetHeight, which are captured during that pass. Clicks that
 * do not toggle are forwarded to the ExpandListener.
 */
package com.milavia.joga.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

/**
 * A custom Expandable TextView that shows a "Read More" style toggle.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_ANIM_DURATION = 300;
    private static final int DEFAULT_MAX_LINES = 8;

    protected TextView contentView;
    protected TextView toggleView;

    private LinearLayout containerView;
    private FrameLayout expandFrame;
    private LinearLayout toggleContainer;
    private View footerView;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    private String expandText;
    private String collapseText;

    private boolean animating;
    private boolean needsMeasure;// 是否需要重新测量(当被折叠的TextView重新赋文字的时候)

    /**
     * Height of the whole view with the text clipped, captured in onMeasure; this is the animation
     * target when the text is clipped again.
     */
    private int collapsedHeight;
    /**
     * Height of the full text including padding, taken from getFullHeight.
     */
    private int fullHeight;

    private int maxLines;
    /**
     * Part of the view's height not taken by contentView, measured after layout; it is subtracted
     * when capping the text's height during the animation.
     */
    private int offsetHeight;
    private int animDuration;
    private int textSize;
    private int textColor;
    private float lineSpacingMultiplier;


    private int gravity;

    private ExpandListener expandListener;

    /**
     * True means the text is limited to maxLines; false means the full text is shown, and
     * listeners then receive isExpand as true.
     */
    private boolean expanded = true;
    /**
     * Whether taps toggle; when false, every click goes to onToggleClick instead.
     */
    private boolean expandEnabled = false;
    /**
     * Set only by setExpandEnable; decides whether setText triggers the line-count measurement.
     */
    private boolean expandRequested = false;

    /**
     * Needs the inflated child layout, so it runs from onFinishInflate or from the one-argument
     * constructor. Gravity values 0, 1 and 2 map to start, center and end, with 2 as the attribute
     * default; any other value keeps the layout params' default gravity.
     */
    private void bindViews() {
        containerView = (LinearLayout) findViewById(R.id.f5);
        expandFrame = (FrameLayout) findViewById(R.id.mk);
        toggleContainer = (LinearLayout) findViewById(R.id.f4);
        contentView = (TextView) findViewById(R.id.f6);
        contentView.setTextColor(textColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setOnClickListener(this);

        toggleView = (TextView) findViewById(R.id.f3);
        footerView = findViewById(R.id.qy);

        final LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        switch (gravity) {
            case 0:
                lp.gravity = Gravity.START;
                break;
            case 1:
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                lp.gravity = Gravity.END;
                break;
        }
        toggleView.setLayoutParams(lp);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(
                expanded ? expandDrawable : collapseDrawable, null, null, null);
        toggleView.setCompoundDrawablePadding(10);

        toggleContainer.setOnClickListener(this);
    }

    /**
     * The view is not created by an inflater here, so onFinishInflate never runs for it and the
     * children must be bound explicitly.
     */
    public ExpandableTextView(Context context) {
        this(context, null);
        bindViews();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @TargetApi(11)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * With expanding disabled, every click goes to the listener. Otherwise a tap on the toggle
     * container flips expanded and animates the height, and a tap on the text goes to
     * onToggleClick.
     */
    @Override
    public void onClick(View view) {

        if (!expandEnabled) {
            dispatchClick(view);
            return;
        }

        int i = view.getId();
        if (i == R.id.f4) {
            // 点击容器-切换展开状态
            expanded = !expanded;
            if (expanded) {
                toggleView.setVisibility(VISIBLE);
                footerView.setVisibility(VISIBLE);
                toggleView.setText(expanded ? expandText : collapseText);
                toggleView.setCompoundDrawablesWithIntrinsicBounds(expanded ? expandDrawable : collapseDrawable, null, null, null);
            } else {
                toggleView.setVisibility(GONE);
                footerView.setVisibility(GONE);
            }

            // 执行动画
            animating = true;
            Animation animation;
            // Clipping animates back to collapsedHeight. Showing all adds the height that was
            // clipped off: with a view of 300, fullHeight 600 and contentView 160, the target is
            // 300 + 600 - 160 = 740.
            if (expanded)
                animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
            else
                animation = new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - contentView.getHeight());

            // fillAfter holds the final height once the animation ends; the end handler clears the
            // animation and reports !expanded, which is true when the full text is shown.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    clearAnimation();
                    animating = false;

                    // notify listener
                    if (expandListener != null) {
                        expandListener.onStateChanged(contentView, !expanded);
                    }
                }
            });
            // Stops any running animation first so that two height animations never run together.
            clearAnimation();
            startAnimation(animation);
        } else if (i == R.id.f6) {
            // 点击contentView-dispatchClick to listener
            dispatchClick(view);

        }
    }

    private void dispatchClick(View v) {
        if (expandListener != null) {
            expandListener.onToggleClick(v);
        }
    }

    /**
     * While animating, touches are intercepted so child views receive no clicks mid-animation.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Runs once per setText when expanding was requested. It measures first with unlimited lines
     * to count lines and get fullHeight, then, if the text runs past maxLines, measures again with
     * the clip and toggle applied and records collapsedHeight. A GONE view skips this branch and
     * keeps needsMeasure set for a later pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 需要重新测量，（折叠状态时请求layout就会执行到这里）
        if (needsMeasure && getVisibility() != GONE && this.expandRequested) {

            // we need to first make it match the parent to measure the
            // original height so that animation running would be fine.
            needsMeasure = false;
            toggleView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            // If the text fits within maxLines, the early return leaves this false and the toggle
            // hidden. Later setTextPri calls still set needsMeasure while expanding was requested.
            this.expandEnabled = false;
            contentView.setMaxLines(Integer.MAX_VALUE);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // For example, with maxLines 8 and a 5-line text, the first measurement stands and the
            // toggle stays hidden.
            int lc = contentView.getLineCount();
            if (lc <= maxLines) {
                return;
            }
            fullHeight = getFullHeight(contentView);
            if (expanded) {
                contentView.setMaxLines(maxLines);
            }
            toggleView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            this.expandEnabled = true;

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (expanded) {
                // Posted so that offsetHeight is read after layout, when getHeight and the
                // content's height reflect the clipped state.
                contentView.post(updateOffset);
                collapsedHeight = getMeasuredHeight();
            }
            return;
        }
        // 不需要重新测量，（已展开状态时请求layout的测量在这里）
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private Runnable updateOffset = new Runnable() {
        @Override
        public void run() {
            offsetHeight = getHeight() - contentView.getHeight();
        }
    };

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Marks a re-measure only when expanding was requested; null or empty text hides the whole
     * view.
     */
    private void setTextPri(CharSequence text) {
        // 在这里对needsMeasure进行标记
        if (this.expandRequested) {
            needsMeasure = true;
            contentView.setText(text);
        } else {
            contentView.setText(text);
        }

        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * 重置文字
     *
     * @param text
     */
    public void setText(CharSequence text) {
        // 终止当前动画
        clearAnimation();

        // Every new text starts clipped, and the height left fixed by the last animation is
        // released back to WRAP_CONTENT so onMeasure can size the view; the view must already have
        // layout params.
        expanded = true;
        toggleView.setText(expanded ? expandText : collapseText);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(
                expanded ? expandDrawable : collapseDrawable, null, null, null);
        setTextPri(text);
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Only stores the value; it takes effect at the next measure pass that setText triggers, not
     * on the current text.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Needs bound children. Sets both flags, but the next measure pass recomputes expandEnabled,
     * so after a setText it stays true only when the text exceeds maxLines.
     */
    public void setExpandEnable(boolean expandEnable) {
        this.expandEnabled = expandEnable;
        this.expandRequested = expandEnable;
        if (expandEnable) {
            expandFrame.setVisibility(View.VISIBLE);
            toggleContainer.setVisibility(View.VISIBLE);
        } else {
            expandFrame.setVisibility(View.GONE);
            toggleContainer.setVisibility(View.GONE);
        }
    }

    public CharSequence getText() {
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    /**
     * Inflates the child layout into this view and starts it hidden until non-empty text arrives.
     * Attributes are read by index from the styleable array. Missing values fall back to 8 lines,
     * 300 ms and black text, and both toggle states get the same built-in drawable and string.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.cb, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);

        final TypedArray array = getContext().obtainStyledAttributes(attrs,
                Styleables.ExpandableTextView);
        // 最大折叠行数
        maxLines = array.getInt(10, DEFAULT_MAX_LINES);
        // 动画时长
        animDuration = array.getInt(1, DEFAULT_ANIM_DURATION);
        // 文字大小, in pixels (16 dp when not given)
        textSize = array.getDimensionPixelSize(6, Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
        // 文字颜色
        textColor = array.getColor(5, Color.BLACK);
        // 文字行间距乘数
        lineSpacingMultiplier = array.getFloat(4, 1.0f);
        // ˅ 动画
        expandDrawable = array.getDrawable(8);
        // ^ 动画
        collapseDrawable = array.getDrawable(2);
        // 折叠按钮对齐方式（文本右侧(默认)／居中／左侧）
        gravity = array.getInt(0, 2);
        // "<展开>" 文字
        expandText = array.getString(9);
        // "<折叠>" 文字
        collapseText = array.getString(3);

        if (expandDrawable == null) {
            expandDrawable = getDrawableCompat(getContext(), R.drawable.lz);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.drawable.lz);
        }
        if (expandText == null) {
            expandText = getContext().getString(R.string.fi);
        }
        if (collapseText == null) {
            collapseText = getContext().getString(R.string.fi);
        }

        // Recycled after the last read; the array must not be used after this.
        array.recycle();
    }

    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The theme-aware overload exists only from API 21, so older versions use the one-argument
     * call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(Context context, int id) {
        final Resources resources = context.getResources();
        if (isLollipop()) {
            return resources.getDrawable(id, context.getTheme());
        } else {
            return resources.getDrawable(id);
        }
    }

    /**
     * getLineTop at index lineCount is the bottom of the last line, so 10 lines of 20 px with 8 px
     * of padding at top and bottom give 200 + 16 = 216. getLayout is null before the first
     * measure, so this runs only after super.onMeasure.
     */
    private static int getFullHeight(TextView textView) {
        return textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop()
                + textView.getCompoundPaddingBottom();
    }

    /**
     * onStateChanged fires after each toggle animation ends; onToggleClick receives every click
     * that does not toggle.
     */
    public static interface ExpandListener {
        /**
         * @param tv       内容控件
         * @param isExpand 是否展开
         */
        public void onStateChanged(TextView tv, boolean isExpand);

        public void onToggleClick(View v);
    }

    /**
     * Animates the view between two heights by interpolatedTime. It sets the view's layout height
     * and caps the text at what remains after offsetHeight: going from 300 to 740, halfway gives
     * 520, with the text capped at 520 - 140 = 380.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View targetView;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {
            this.targetView = targetView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        //View方法描绘过程中的方法
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            contentView.setMaxHeight(newHeight - offsetHeight);

            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * True tells the framework that the animation changes the view's size, not only how it is
         * drawn.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Stores the color for a later bindViews and applies it now if the text view is already bound.
     */
    public void setmContentTextColor(int textColor){
        this.textColor = textColor;
        if(null != contentView){
            contentView.setTextColor(textColor);
        }
    }
}
