/*
 * Shows a vertical, numbered list of labels, one inflated row per item. setLabels clears all rows,
 * and for each item addLabel inflates a row holding an index text, a label text and a tag image.
 * It stores the item and its position as tags on the label text and lets a LabelFormatter produce
 * the shown text. Clicks on a label text reach onClick, which reads those tags back and passes
 * them to the LabelClickListener. The padding, text size and text color setters store the new
 * value and push it into the label text of every existing row.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.joga.application.TRApplication;
import com.milavia.joga.res.Styleables;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class TRTopicView extends LinearLayout implements View.OnClickListener {
    /**
     * Filled from attributes in init; addLabel applies only the padding, while size and color
     * reach rows only through their setters.
     */
    private ColorStateList labelTextColor;
    private float labelTextSize;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private Context context;

    private ArrayList<Object> labels = new ArrayList<>();

    private LabelClickListener labelClickListener;

    /**
     * Skips init, so padding stays 0, labelTextSize 0 and labelTextColor null.
     */
    public TRTopicView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public TRTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public TRTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Reads six attributes by index. An absent size falls back to 14 sp converted to pixels,
        // and absent paddings fall back to 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.TRTopicView);
            labelTextColor = a.getColorStateList(0);
            labelTextSize = a.getDimension(5, spToPx(context, 14));
            paddingLeft = a.getDimensionPixelOffset(2, 0);
            paddingTop = a.getDimensionPixelOffset(4, 0);
            paddingRight = a.getDimensionPixelOffset(3, 0);
            paddingBottom = a.getDimensionPixelOffset(1, 0);
            a.recycle();
        }
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 标签的展示器
     */
    public interface LabelFormatter<T> {
        /**
         * 格式化标签
         */
        CharSequence format(TextView textView, int index, T label);
    }

    private <T> void addLabel(T label, int position, LabelFormatter<T> labelFormatter) {
        // Inflated without a parent, so the row root's XML layout params are dropped and addView
        // supplies the LinearLayout defaults.
        View linearLayout = LayoutInflater.from(context).inflate(R.layout.ex, null);
        TextView labelIndexTextView = (TextView) linearLayout.findViewById(R.id.uo);
        TextView labelTextView = (TextView) linearLayout.findViewById(R.id.ut);
        ImageView labelTagImageView = (ImageView) linearLayout.findViewById(R.id.hd);
        // Hidden by default and shown only for the first two positions below.
        labelTagImageView.setVisibility(View.GONE);
        labelTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The item and its position ride on the label text as tags, so onClick can recover them
        // without a lookup.
        labelTextView.setTag(R.id.qr, label);
        labelTextView.setTag(R.id.qs, position);
        labelTextView.setOnClickListener(this);
        labelTextView.setText(labelFormatter.format(labelTextView, position, label));

        int labelIndexTextViewColor = ContextCompat.getColor(TRApplication.getInstance(), R.color.bx);
        // Positions 0 and 1 get the highlight index color and their own tag images. Every later
        // position keeps the default color and no image; for example, position 2 shows "3."
        // plainly, since numbering is one-based.
        switch (position) {
            case 0:
                labelIndexTextViewColor = ContextCompat.getColor(TRApplication.getInstance(), R.color.dd);
                labelTagImageView.setImageResource(R.drawable.p1);
                labelTagImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                labelIndexTextViewColor = ContextCompat.getColor(TRApplication.getInstance(), R.color.dd);
                labelTagImageView.setImageResource(R.drawable.p2);
                labelTagImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                break;
            default:
                break;
        }
        labelIndexTextView.setTextColor(labelIndexTextViewColor);
        labelIndexTextView.setText(String.valueOf(position + 1) + ".");

        addView(linearLayout);
    }

    /**
     * Set the labels, each one shown in its own TextView
     *
     * @param labels Labels with text which is assigned to TextView
     */
    public void setLabels(List<String> labels) {
        //if you don't pass a LabelFormatter, default LabelFormatter is to trim.原生数据，不需要再格式化了
        setLabels(labels, new LabelFormatter<String>() {
            @Override
            public CharSequence format(TextView textView, int index, String label) {
                // A null element throws NullPointerException here.
                return label.trim();
            }
        });
    }

    public <T> void setLabels(List<T> labels, LabelFormatter<T> labelFormatter) {
        // Old rows and stored items are dropped first, so each call replaces the list rather than
        // appending; a null list leaves the view empty.
        removeAllViews();
        this.labels.clear();

        if (labels != null) {
            this.labels.addAll(labels);

            for (int i = 0, size = labels.size(); i < size; i++) {
                addLabel(labels.get(i), i, labelFormatter);
            }
            // Rows must exist before clickability can be applied to them, so this runs after the
            // loop.
            updateClickable();
        }
    }

    /**
     * Marks each row root clickable exactly when a listener is set. Only the rows are touched, not
     * the label texts, which setOnClickListener already made clickable.
     */
    private void updateClickable() {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            getChildAt(i).setClickable(labelClickListener != null);
        }
    }

    @Override
    public void onClick(View v) {
        if(v instanceof TextView) {
            TextView textView = (TextView) v;
            if(labelClickListener != null) {
                // The tags were set in addLabel; the position tag is unboxed to int.
                labelClickListener.onLabelClick(textView, textView.getTag(R.id.qr), (Integer) textView.getTag(R.id.qs));
            }

        } else if(v instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) v;
            labelClickListener.onLabelClick(linearLayout, linearLayout.getTag(R.id.qr), (Integer)linearLayout.getTag(R.id.qs));
        }

    }

    /**
     * Set text padding of label
     */
    public void setLabelTextPadding(int left, int top, int right, int bottom) {
        // Rows are updated only when at least one side changes; each child is assumed to be an
        // inflated row containing the label text.
        if(paddingLeft != left
                || paddingTop != top
                || paddingRight != right
                || paddingBottom != bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            for (int i = 0, size = getChildCount(); i < size; i++) {
                ((TextView) getChildAt(i).findViewById(R.id.ut)).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    /**
     * Get text padding left
     */
    public int getTextPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Get text padding top
     */
    public int getTextPaddingTop() {
        return paddingTop;
    }

    /**
     * Get text padding right
     */
    public int getTextPaddingRight() {
        return paddingRight;
    }

    /**
     * Get text padding bottom
     */
    public int getTextPaddingBottom() {
        return paddingBottom;
    }

    /**
     * Set text size of labels
     *
     * @param textSize The size of the text in sp units.
     */
    public void setLabelTextSize(int textSize) {
        // The value is applied in sp, while the attribute value from init is in pixels, so
        // getLabelTextSize reports pixels until this setter is used. An unchanged value skips the
        // loop.
        if(labelTextSize != textSize) {
            labelTextSize = textSize;
            for (int i = 0, size = getChildCount(); i < size; i++) {
                ((TextView) getChildAt(i).findViewById(R.id.ut)).setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
            }
        }
    }

    /**
     * Get text size of labels
     */
    public float getLabelTextSize() {
        return labelTextSize;
    }

    /**
     * Set the default text color for all the labels
     */
    public void setLabelTextColor(int color) {
        setLabelTextColor(ColorStateList.valueOf(color));
    }

    /**
     * Set the default text color for all the labels; black is used when null.
     * See Also{@link android.content.res.ColorStateList}
     */
    public void setLabelTextColor(ColorStateList textColor) {
        // Only existing rows are recolored; rows built later by setLabels do not receive this
        // color.
        labelTextColor = textColor;
        for (int i = 0, size = getChildCount(); i < size; i++) {
            ((TextView) getChildAt(i).findViewById(R.id.ut)).setTextColor(
                    labelTextColor == null ? ColorStateList.valueOf(Color.BLACK) : labelTextColor);
        }
    }

    /**
     * Get color state list of labels
     *
     * @return Color state list of labels
     */
    public ColorStateList getLabelTextColor() {
        return labelTextColor;
    }

    /**
     * Set the listener to notify when label is clicked
     *
     * @param l The listener notified when label is clicked
     */
    public void setOnLabelClickListener(LabelClickListener l) {
        // Passing null makes the rows non-clickable again.
        labelClickListener = l;
        updateClickable();
    }

    public static int spToPx(Context context, float sp) {
        // TypedValue scales by the display's scaled density, and the cast truncates: 14 sp at a
        // scaled density of 2.75 gives 38.5, returned as 38.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Interface definition callback for label clicked.
     * {@link TRTopicView#setOnLabelClickListener(LabelClickListener)}
     */
    public interface LabelClickListener {
        /**
         * Label is clicked.
         *
         * @param v The {@link android.widget.TextView} just clicked
         * @param data The data of the {@link android.widget.TextView} just clicked,
         * helpful to recognize the clicked item
         */
        void onLabelClick(View v, Object data, int position);
    }
}
