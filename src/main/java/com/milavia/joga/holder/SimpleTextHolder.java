/*
 * Holds a divider view and a text view for a single-text row, both looked up once.
 */
package com.milavia.joga.holder;

import android.view.View;
import android.widget.TextView;

import com.milavia.core.holder.BaseViewHolder;
import com.funny.joga.R;

public class SimpleTextHolder extends BaseViewHolder {
    public View dividerView;
    public TextView contentText;

    public SimpleTextHolder(View itemView) {
        super(itemView);

        dividerView = itemView.findViewById(R.id.o6);
        contentText = (TextView) itemView.findViewById(R.id.t8);
    }
}
