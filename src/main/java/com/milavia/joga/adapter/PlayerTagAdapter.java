/*
 * Lists tag strings as text rows and marks one as selected, taking the selected position from the
 * stored language setting when the adapter is built. Each row's container carries its position as
 * a tag and shares one click listener. setItems neither copies the list nor notifies.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.holder.TextItemHolder;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerTagAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<>();
    /**
     * Read once in the constructor, and nothing in this class changes it afterwards.
     */
    private int selectedPosition;
    private View.OnClickListener clickListener;
    private Context context;

    private PlayerTagAdapter(Context context) {
        super(context);
        this.context = context;
        selectedPosition = PreferenceStore.getLanguage();
    }

    public static PlayerTagAdapter create(Context context) {
        return new PlayerTagAdapter(context);
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getDataCount() {
        // A null list from setItems counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dj, parent, false);
        return new TextItemHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        String tag = items.get(position);
        TextItemHolder textHolder = (TextItemHolder) holder;
        textHolder.container.setTag(position);
        textHolder.container.setOnClickListener(clickListener);
        textHolder.textView.setText(tag);
        // Only the row whose index equals selectedPosition shows the indicator; a value outside
        // the list marks no row.
        textHolder.selectedIndicator.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }
}
