/*
 * Lists notice messages as text rows, each showing the sender's avatar and name and the message's
 * date, text and unread mark. setMsgs copies the given list and redraws every row. When MsgCache
 * holds an entry under the same message id, that cached entry supplies the date, text and read
 * state. All rows share one click listener and are tagged with their position.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.helper.MsgCache;
import com.milavia.joga.holder.HeadTextHolder;
import com.funny.joga.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageHeaderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned copy that setMsgs fills, so later changes to the caller's list are not seen.
     */
    private List<TRMsgEntry> msgs = new ArrayList<>();
    private View.OnClickListener clickListener;
    private ResizeOptions resizeOptions;

    private MessageHeaderAdapter(Context context) {
        super(context);
        this.context = context;
        int needWidth = context.getResources().getDimensionPixelOffset(R.dimen.gd);
        if (needWidth > 0)
            this.resizeOptions = new ResizeOptions(needWidth, needWidth);
    }

    public static MessageHeaderAdapter create(Context context) {
        return new MessageHeaderAdapter(context);
    }

    /**
     * msgs must be non-null, since addAll rejects null; the full notify rebinds every row.
     */
    public void setMsgs(List<TRMsgEntry> msgs) {
        this.msgs.clear();
        this.msgs.addAll(msgs);
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getDataCount() {
        return msgs.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.e3, parent, false);
        return new HeadTextHolder(view);
    }

    /**
     * Payload binds refresh only the unread dot and read the status from the list entry, not from
     * MsgCache as the full bind does.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            HeadTextHolder holder1 = (HeadTextHolder) holder;
            TRMsgEntry msgEntry = msgs.get(position);
            holder1.unreadView.setVisibility(msgEntry.getMsgStatus() == 2 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        HeadTextHolder holder1 = (HeadTextHolder) holder;
        TRMsgEntry msgEntry = msgs.get(position);
        holder1.rootView.setVisibility(View.VISIBLE);
        holder1.rootView.setOnClickListener(clickListener);
        holder1.rootView.setTag(position);
        holder1.avatarView.setCircle();
        holder1.avatarView.setDefaultImg(R.drawable.pa, R.drawable.pa);
        holder1.avatarView.setImageUrl(resizeOptions, msgEntry.getUserAvatar());
        holder1.avatarView.setOnClickListener(clickListener);
        holder1.userNameView.setText(StringUtils2.unescapeUnicode(msgEntry.getUserName()));
        // Prefer the cached copy of the message when there is one
        TRMsgEntry messageEntry = (TRMsgEntry) MsgCache.getMsgCache().get(msgEntry.getMsgId());
        // The cached entry overrides only time, text and unread state; avatar and name still come
        // from the list entry.
        messageEntry = messageEntry != null ? messageEntry : msgEntry;
        holder1.timeView.setText(formatDate(messageEntry.getMsgTime()));
        holder1.msgDataView.setText(StringUtils2.unescapeUnicode(messageEntry.getMsgData()));
        holder1.unreadView.setVisibility(messageEntry.getMsgStatus() == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Unix seconds to a month-day string; for example, 0 prints "01-01" in UTC.
     */
    private String formatDate(long times) {
        String format = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(times * 1000));
    }
}
