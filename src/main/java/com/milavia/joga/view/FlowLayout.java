/*
 * Arranges children left to right and starts a new row whenever the next child plus its horizontal
 * margins would pass the available width. onMeasure runs this wrapping pass to find the widest row
 * and the summed row heights. onLayout repeats the same pass to fill rows and rowHeights, then
 * places each row's children from the top-left and gives each one a background from a rotating set
 * of drawables. Children must carry MarginLayoutParams, which generateLayoutParams supplies when
 * children are inflated from XML.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * pickDrawable cycles through this array, so its length sets how often the background pattern
     * repeats.
     */
    private int[] backgroundDrawables = new int[]{R.drawable.ba, R.drawable.bb, R.drawable.b_};

    /**
     * onLayout rebuilds this list on every pass, and entry k always lines up with entry k of
     * rowHeights.
     */
    private List<List<View>> rows = new ArrayList<>();

    private List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowLayout(final Context context) {
        this(context, null);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The spec size is used whatever the mode; if it is 0, every child with a nonzero width
        // wraps, so each child sits on its own row.
        final int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int rowWidth = 0;
        int rowHeight = 0;
        int width = 0;
        int height = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // measureChild subtracts only this layout's padding from the specs, so margins are
            // added on top of the measured child size below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            final int marginHorizontal = params.leftMargin + params.rightMargin;
            final int itemWidth = child.getMeasuredWidth() + marginHorizontal;

            final int marginVertical = params.topMargin + params.bottomMargin;
            final int itemHeight = child.getMeasuredHeight() + marginVertical;

            // With layoutWidth 300 and three items 120 wide, the third gives 240 + 120 = 360 >
            // 300, so the row closes at width 240 and the third item opens a new row at 120.
            if (rowWidth + itemWidth > layoutWidth) {
                width = Math.max(width, rowWidth);
                height = height + rowHeight;

                rowWidth = itemWidth;
                rowHeight = itemHeight;
            } else {
                rowWidth += itemWidth;
                rowHeight = Math.max(rowHeight, itemHeight);
            }

            // The wrap branch never closes the final row, so it is added here; with no children
            // the loop never runs and width and height stay 0.
            if (i == count - 1) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
            }

        }

        // Height is capped at ten times the last row's height
        final int max_height = rowHeight * 10;

        // Only EXACTLY uses the spec size; in AT_MOST and UNSPECIFIED the widest row is reported
        // even if it differs from the spec.
        final int usedWidth = widthSpecMode == MeasureSpec.EXACTLY ? layoutWidth : width;
        final int usedHeight = heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize :
                height > max_height ? max_height : height;
        setMeasuredDimension(usedWidth, usedHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

        // Cleared first so that repeated layout passes don't pile up rows from earlier passes.
        rows.clear();
        rowHeights.clear();

        final int layoutWidth = getWidth();

        List<View> rowViews = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;

        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // This is the same break rule as onMeasure; if the first child alone is wider than the
            // layout, an empty row of height 0 is closed before it.
            if (rowWidth + params.leftMargin + params.rightMargin + childWidth > layoutWidth) {
                rowWidth = 0;

                rowHeights.add(rowHeight);

                rows.add(rowViews);

                // The new row's height starts from the child that caused the break, not from 0.
                rowHeight = childHeight + params.topMargin + params.bottomMargin;
                rowViews = new ArrayList<>();
            }

            rowWidth += params.leftMargin + params.rightMargin + childWidth;

            rowHeight = Math.max(rowHeight, childHeight + params.topMargin + params.bottomMargin);

            rowViews.add(child);
        }

        // The last open row is added here, so with no children rows holds one empty row of height
        // 0.
        rowHeights.add(rowHeight);
        rows.add(rowViews);

        int top = 0;
        final int rowCount = rows.size();
        for (int index = 0; index < rowCount; index++) {
            List<View> children = rows.get(index);
            int left = 0;
            int maxHeight = rowHeights.get(index);

            int size = children.size();
            for (int i = 0; i < size; i++) {
                final View child = children.get(i);
                // GONE children are neither placed nor stepped past here, but they were already
                // counted toward row breaks and row heights above.
                if (child.getVisibility() == View.GONE) continue;

                MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        child.getLayoutParams();

                final int lc = left + lp.leftMargin;
                final int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                // A child that overruns the layout loses its right margin from its right edge: lc
                // 250, width 60, rightMargin 8 and layoutWidth 300 give rc 310, trimmed to 302.
                if (rc > layoutWidth) {
                    rc -= lp.rightMargin;
                }
                final int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // Passing both the position in the row and the row index shifts the pattern by one
                // on each row; with three drawables, item 0 of row 1 gets index (0 + 1) % 3 = 1.
                child.setBackground(getResources().getDrawable(pickDrawable(i, index)));

                // The next child starts after this child's full width and both margins, even when
                // rc was trimmed above.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // Each row moves down by its tallest child plus that child's vertical margins.
            top += maxHeight;
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private int pickDrawable(int position, int row) {
        return backgroundDrawables[(position + row) % backgroundDrawables.length];
    }
}
