/*
 * Shows up to five hashtag labels, one TextView per entry in list order, inside a layout inflated
 * into this frame. onFinishInflate collects the five TextViews, and refreshTags, run from there
 * and from setData, writes each entry's text and color and hides the views left without an entry.
 * A tap on a visible label passes that label's entry to the listener set with
 * setOnTagClickListener. onFinishInflate is called only when this view is itself inflated from
 * XML, so when it is built in code tagViews stays empty and refreshTags changes nothing.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milavia.components.entry.TRHashTagEntry;
import com.milavia.joga.callback.DebouncedClickListener;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class TRHashTagView extends FrameLayout {

    private List<TextView> tagViews = new ArrayList<>();
    private List<TRHashTagEntry> entries = new ArrayList<>();

    private OnTagClickListener clickListener;

    public TRHashTagView(final Context context) {
        this(context, null);
    }

    public TRHashTagView(final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRHashTagView(final Context context,
            final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the parent attaches the layout's views as descendants, which lets
        // the later findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.d9, this);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tagViews.clear();
        tagViews.add((TextView)findViewById(R.id.qm));
        tagViews.add((TextView)findViewById(R.id.qn));
        tagViews.add((TextView)findViewById(R.id.qo));
        tagViews.add((TextView)findViewById(R.id.qp));
        tagViews.add((TextView)findViewById(R.id.qq));

        refreshTags();
    }

    public void setData(List<TRHashTagEntry> data) {
        // A null list keeps the previous entries, but the labels are still refreshed.
        if (data != null) {
            entries.clear();
            entries.addAll(data);
        }

        refreshTags();
    }

    private void refreshTags() {
        // The loop is bounded by both this count and tagViews.size(), so fewer collected views
        // just means fewer labels.
        final int count = 5;
        for (int index = 0; index < count && index < tagViews.size(); index++) {
            TextView tagView = tagViews.get(index);
            if (entries.size() > index) {
                final TRHashTagEntry entry = entries.get(index);
                tagView.setVisibility(VISIBLE);
                tagView.setText("# " + entry.getTagName());

                try {
                    // Any color string that Color.parseColor rejects falls back to white, and the
                    // exception is logged instead of thrown.
                    tagView.setTextColor(Color.parseColor(entry.getTagColor()));
                } catch (Exception e) {
                    tagView.setTextColor(Color.WHITE);
                    Log.e("TRHashTagView", "Exception", e);
                }

                // clickListener is read when the tap happens, so a listener set after setData
                // still receives the taps.
                tagView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(final View v) {
                        if (clickListener != null) {
                            clickListener.onTagClick(entry);
                        }
                    }
                });
            } else {
                tagView.setVisibility(GONE);
            }
        }
    }

    public interface OnTagClickListener {

        void onTagClick(TRHashTagEntry entry);

    }

}
