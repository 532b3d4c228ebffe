/*
 * Lists report reasons as plain text rows and passes a tapped row's index to an
 * OnReasonClickListener. setReports keeps the caller's list by reference, and a null or empty list
 * gives no rows.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRReportEntry;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.SimpleTextHolder;
import com.funny.joga.R;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private List<TRReportEntry.DataBean> reports;
    private OnReasonClickListener listener;

    public ReportAdapter(Context context) {
        super(context);
    }

    public void setListener(OnReasonClickListener listener) {
        this.listener = listener;
    }

    public void setReports(List<TRReportEntry.DataBean> reports) {
        this.reports = reports;
    }

    @Override
    public int getDataCount() {
        // Null and empty lists both yield zero.
        return (reports != null && reports.size() != 0) ? reports.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SimpleTextHolder(inflater.inflate(R.layout.di, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        SimpleTextHolder simpleTextHolder = (SimpleTextHolder) holder;
        simpleTextHolder.contentText.setText(reports.get(position).getContent());
        // The listener gets the position captured at bind time, which the caller uses to look up
        // the reason in its own list.
        simpleTextHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReasonClick(position);
                }
            }
        });
    }

    public interface OnReasonClickListener {
        void onReasonClick(int position);
    }

}
