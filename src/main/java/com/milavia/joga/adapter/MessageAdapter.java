/*
 * Feeds a one-column RecyclerView of notice messages: row 0 is a header card that summarizes the
 * first entry of msgs, and each later row is a TRMessageEntry drawn either as a simple post row
 * ("local" type) or as an image row whose layout depends on the entry's msgType. Callers build it
 * with create and pass in the list, listeners, header notices and badge offset through the
 * setters. Only setHeaderMsgs asks for a redraw; the caller refreshes the view after the other
 * setters. Row views are tagged with their bound position so the shared reply listener can find
 * the entry. A payload bind refreshes only unread marks and follow state, while a full bind sets
 * the variant views again because holders are recycled across message types.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.milavia.components.entry.TRMessageEntry;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.holder.HeadCardHolder;
import com.milavia.joga.holder.HeadImageHolder;
import com.milavia.joga.holder.HeadPostHolder;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.FollowButtonHelper;
import com.funny.joga.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows after the header; setItems replaces it by reference and may set it to null, which
     * getDataCount treats as empty.
     */
    private List<TRMessageEntry> items = new ArrayList<>();
    /**
     * Shared by the header card's clickable views; the card sets no tags, so the listener sees
     * only the clicked view.
     */
    private View.OnClickListener clickListener;
    /**
     * Shared by the clickable views of the message rows; each of them is tagged with its bound
     * position before the listener is attached.
     */
    private View.OnClickListener replyClickListener;
    /**
     * When true, unread dots stay hidden whatever msgStatus is; a status of 2 also hides the dot.
     */
    private boolean readOnly = false;
    /**
     * Square decode size for avatar and cover image loads; stays null when the gd dimension is
     * zero or less.
     */
    private ResizeOptions resizeOptions;
    /**
     * Header notices: null collapses the header card, and a non-null list must hold at least one
     * entry because the first one is read.
     */
    private List<TRMsgEntry> msgs;
    /**
     * Badge counter for the header card; any value above zero shows the badge.
     */
    private int offset = 0;

    private MessageAdapter(Context context) {
        super(context);
        this.context = context;
        // Resolved once per adapter; for example, a gd of 48 px gives 48 x 48 resize options for
        // every avatar and cover loaded here.
        int needWidth = context.getResources().getDimensionPixelOffset(R.dimen.gd);
        if (needWidth > 0)
            this.resizeOptions = new ResizeOptions(needWidth, needWidth);
    }

    /**
     * The header is row 0, so only that row is rebound and the message rows keep their current
     * binding.
     */
    public void setHeaderMsgs(List<TRMsgEntry> msgs) {
        this.msgs = msgs;
        notifyItemChanged(0);
    }

    /**
     * Triggers no redraw; the badge follows the new offset at the next header bind, such as the
     * one setHeaderMsgs requests.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public static MessageAdapter create(Context context) {
        return new MessageAdapter(context);
    }

    /**
     * Nothing is notified here, so the caller must notify the adapter after replacing or changing
     * the list.
     */
    public void setItems(List<TRMessageEntry> items) {
        this.items = items;
    }

    public void setReplyClickListener(View.OnClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Reads items at position directly; returns 1 for "local" messages and 2 for every other type,
     * and createItemHolder tests for 1 to pick the post row over the image row.
     */
    @Override
    public int getItemType(int position) {
        TRMessageEntry item = items.get(position);
        if ("local".equals(item.getMsgType()))
            return 1;
        return 2;
    }

    /** The notice card always takes the first row, collapsed when there are no notices. */
    @Override
    public int getHeaderCount() {
        return 1;
    }

    /**
     * Only one header type exists, so viewType is ignored and every header holder is a
     * HeadCardHolder.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dz, parent, false);
        return new HeadCardHolder(view);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadCardHolder) {
            HeadCardHolder headCardHolder = (HeadCardHolder) holder;
            // The card's existing layout params are edited in place, so only its height changes.
            ViewGroup.LayoutParams layoutParams = headCardHolder.cardView.getLayoutParams();
            if (msgs == null) {
                // A height of 0 hides the card while its header row still exists.
                layoutParams.height = 0;
                headCardHolder.cardView.setLayoutParams(layoutParams);
            } else {
                // WRAP_CONTENT restores the height after an earlier collapse, because the same
                // holder can be bound again.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                headCardHolder.cardView.setLayoutParams(layoutParams);
                TRMsgEntry msgEntry = msgs.get(0);
                headCardHolder.cardView.setVisibility(View.VISIBLE);
                // The more link appears only when there is a second notice beyond the one shown.
                headCardHolder.moreView.setVisibility(msgs.size() > 1 ? View.VISIBLE : View.GONE);
                headCardHolder.itemView.setOnClickListener(clickListener);
                headCardHolder.moreView.setOnClickListener(clickListener);
                headCardHolder.avatarView.setCircle();
                headCardHolder.avatarView.setDefaultImg(R.drawable.pa, R.drawable.pa);
                headCardHolder.avatarView.setImageUrl(resizeOptions, msgEntry.getUserAvatar());
                headCardHolder.avatarView.setOnClickListener(clickListener);
                headCardHolder.userNameView.setText(StringUtils2.unescapeUnicode(msgEntry.getUserName()));
                headCardHolder.timeView.setText(formatDate(msgEntry.getMsgTime()));
                headCardHolder.msgDataView.setText(StringUtils2.unescapeUnicode(msgEntry.getMsgData()));
                headCardHolder.badgeView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Treats times as Unix seconds and multiplies by 1000 for Date, then prints month and day in
     * the device time zone; for example, 86400 becomes 86400000 ms and prints "01-02" in UTC. A
     * new formatter is built on each call, so no instance is shared.
     */
    private String formatDate(long times) {
        String format = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(times * 1000));
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so no message rows are requested.
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Type 1, which getItemType returns for "local" messages, gets the e0 post layout; any
        // other type gets the dy image layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.e0, parent, false);
            return new HeadPostHolder(view);
        } else {
            View view = inflater.inflate(R.layout.dy, parent, false);
            return new HeadImageHolder(view);
        }
    }

    /**
     * An empty payload list means a full rebind through the two-argument form; any payload at all
     * gets only the light refresh below, whatever its contents.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Partial update: only the read state and the follow button are refreshed
            TRMessageEntry messageEntry = items.get(position - getHeaderCount());
            if (holder instanceof HeadImageHolder) {
                HeadImageHolder holder1 = (HeadImageHolder) holder;
                // Status 2 means read; readOnly hides the dot on every row.
                holder1.unreadView.setVisibility(messageEntry.msgStatus == 2 || readOnly ? View.GONE : View.VISIBLE);
                // Follow state comes from FollowCache by user id and not from the entry, so a
                // follow change made elsewhere shows on the next payload bind.
                int follow = FollowCache.getFollowStatus(messageEntry.userEntry.getUserId());
                FollowButtonHelper.getInstance().setFollowState(follow, holder1.followButtonView);
            } else if (holder instanceof HeadPostHolder) {
                HeadPostHolder holder1 = (HeadPostHolder) holder;
                holder1.unreadView.setVisibility(messageEntry.msgStatus == 2 || readOnly ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Full bind: position is used directly as the index into items and is also the tag stored on
     * clickable views, which is how replyClickListener maps a click back to its entry.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        TRMessageEntry entry = items.get(position);
        if (holder instanceof HeadPostHolder) {
            HeadPostHolder headPostHolder = (HeadPostHolder) holder;
            headPostHolder.rootView.setVisibility(View.VISIBLE);
            headPostHolder.rootView.setOnClickListener(replyClickListener);
            headPostHolder.rootView.setTag(position);
            // The action view is offered only to users who are not logged in.
            headPostHolder.actionView.setVisibility(UserSession.isLoggedIn() ? View.GONE : View.VISIBLE);
            headPostHolder.actionView.setTag(position);
            headPostHolder.actionView.setOnClickListener(replyClickListener);
            headPostHolder.avatarView.setCircle();
            headPostHolder.avatarView.setDefaultImg(R.drawable.ng, R.drawable.ng);
            headPostHolder.userNameView.setText(entry.getUserEntry().getUserName());
            // msgTime here must be a decimal string of Unix seconds, or Long.parseLong throws
            // NumberFormatException; formatDate then converts seconds to milliseconds.
            headPostHolder.timeView.setText(formatDate(Long.parseLong(entry.getMsgTime())));
            headPostHolder.contentView.setText(entry.getMsgTips());
            headPostHolder.unreadView.setVisibility(readOnly || entry.msgStatus == 2 ? View.GONE : View.VISIBLE);
        } else {
            // Every holder that is not a post holder is a HeadImageHolder, which matches
            // createItemHolder's else branch.
            HeadImageHolder holder1 = (HeadImageHolder) holder;
            holder1.headerView.setTag(position);
            holder1.headerView.setOnClickListener(replyClickListener);
            holder1.avatarView.setDefaultImg(R.drawable.pa, R.drawable.pa);
            holder1.avatarView.setImageUrl(resizeOptions, entry.userEntry.getUserAvatar());
            holder1.avatarView.setCircle();
            holder1.avatarView.setTag(position);
            holder1.avatarView.setOnClickListener(replyClickListener);
            holder1.userNameView.setText(entry.userEntry.getUserName());
            holder1.unreadView.setVisibility(readOnly || entry.msgStatus == 2 ? View.GONE : View.VISIBLE);
            // Map the message type to the layout variant bound below
            int configType = -1;
            // msgType must be non-null, since a switch on a null String throws
            // NullPointerException; a type not listed leaves configType at -1, so no case below
            // runs and the variant views keep what the holder showed before.
            switch (entry.msgType) {
                case "follow":
                    configType = 0;
                    break;
                case "like_article":
                    configType = 1;
                    break;
                case "like_video":
                    configType = 2;
                    break;
                case "comment_article":
                    configType = 3;
                    break;
                case "reply_article":
                    configType = 4;
                    break;
                case "comment_video":
                    configType = 5;
                    break;
                case "reply_video":
                    configType = 6;
                    break;
            }
            // Follow and like rows (0 to 2) call resetConstraints first, and comment and reply
            // rows (3 to 6) call applyHeaderLayout first, because a recycled holder may still
            // carry the other layout's constraints.
            switch (configType) {
                case 0:
                    // Fires on every bind of a follow row, so scrolling the row back into view
                    // counts it again.
                    PushStats.trackPush("notice_page_follow_show");
                    resetConstraints(holder1);
                    holder1.playIconView.setVisibility(View.GONE);
                    holder1.articleTextView.setVisibility(View.GONE);
                    holder1.coverImageView.setVisibility(View.GONE);
                    holder1.commentView.setVisibility(View.GONE);
                    holder1.tipsView.setText(entry.msgTips);
                    holder1.timeView.setVisibility(View.VISIBLE);
                    // Unlike the post row, msgTime is shown as is here, without formatDate.
                    holder1.timeView.setText(entry.msgTime);
                    holder1.followButtonView.setVisibility(View.VISIBLE);
                    holder1.followButtonView.setAlpha(1f);
                    holder1.followButtonView.setTag(position);
                    int follow = FollowCache.getFollowStatus(entry.userEntry.getUserId());
                    FollowButtonHelper.getInstance().setFollowState(follow, holder1.followButtonView);
                    holder1.followButtonView.setOnClickListener(replyClickListener);
                    break;
                case 1:
                    resetConstraints(holder1);
                    // Only "image-text" and "text" are handled; any other articleType leaves the
                    // cover and article text as the holder last had them.
                    if ("image-text".equals(entry.articleType)) {
                        holder1.articleTextView.setVisibility(View.GONE);
                        holder1.coverImageView.setVisibility(View.VISIBLE);
                        holder1.coverImageView.setDefaultImg(R.drawable.e1, R.drawable.e1);
                        holder1.coverImageView.setImageUrl(resizeOptions, entry.articleImage);
                        holder1.coverImageView.setRectRadius(MiscUtils.dp2px(context, 2.0F));
                        holder1.coverImageView.setTag(position);
                    } else if ("text".equals(entry.articleType)) {
                        // INVISIBLE, unlike GONE, keeps the cover's space in the layout while the
                        // article text shows instead.
                        holder1.coverImageView.setVisibility(View.INVISIBLE);
                        holder1.articleTextView.setVisibility(View.VISIBLE);
                        holder1.articleTextView.setText(StringUtils2.unescapeUnicode(entry.articleContent));
                    }
                    holder1.playIconView.setVisibility(View.GONE);
                    holder1.followButtonView.setVisibility(View.GONE);
                    holder1.commentView.setVisibility(View.GONE);
                    holder1.timeView.setVisibility(View.VISIBLE);
                    holder1.timeView.setText(entry.msgTime);
                    holder1.tipsView.setText(entry.msgTips);
                    break;
                case 2:
                    resetConstraints(holder1);
                    // A video like shows the videoImage cover together with the play icon, with no
                    // comment text or follow button.
                    holder1.playIconView.setVisibility(View.VISIBLE);
                    holder1.articleTextView.setVisibility(View.GONE);
                    holder1.coverImageView.setVisibility(View.VISIBLE);
                    holder1.coverImageView.setDefaultImg(R.drawable.e1, R.drawable.e1);
                    holder1.coverImageView.setRectRadius(MiscUtils.dp2px(context, 2.0F));
                    holder1.coverImageView.setImageUrl(resizeOptions, entry.videoImage);
                    holder1.followButtonView.setVisibility(View.GONE);
                    holder1.commentView.setVisibility(View.GONE);
                    holder1.timeView.setVisibility(View.VISIBLE);
                    holder1.timeView.setText(entry.msgTime);
                    holder1.coverImageView.setTag(position);
                    holder1.tipsView.setText(entry.msgTips);
                    break;
                case 3:
                // Article comments and replies share one layout: the comment text is shown, and
                // whether the cover or the article text appears depends on articleType, as for
                // likes.
                case 4:
                    applyHeaderLayout(holder1);
                    holder1.playIconView.setVisibility(View.GONE);
                    holder1.followButtonView.setVisibility(View.GONE);
                    holder1.timeView.setVisibility(View.VISIBLE);
                    holder1.timeView.setText(entry.msgTime);
                    holder1.commentView.setVisibility(View.VISIBLE);
                    holder1.commentView.setText(entry.commentContent);
                    holder1.tipsView.setText(entry.msgTips);
                    if ("image-text".equals(entry.articleType)) {
                        holder1.coverImageView.setVisibility(View.VISIBLE);
                        holder1.articleTextView.setVisibility(View.GONE);
                        holder1.coverImageView.setDefaultImg(R.drawable.e1, R.drawable.e1);
                        holder1.coverImageView.setImageUrl(resizeOptions, entry.articleImage);
                        holder1.coverImageView.setRectRadius(MiscUtils.dp2px(context, 2.0F));
                        holder1.coverImageView.setTag(position);
                    } else if ("text".equals(entry.articleType)) {
                        holder1.coverImageView.setVisibility(View.INVISIBLE);
                        holder1.articleTextView.setVisibility(View.VISIBLE);
                        holder1.articleTextView.setText(StringUtils2.unescapeUnicode(entry.articleContent));
                    }
                    break;
                case 5:
                // Video comments and replies show the video cover, the play icon and the comment
                // text, whatever the article type.
                case 6:
                    applyHeaderLayout(holder1);
                    holder1.articleTextView.setVisibility(View.GONE);
                    holder1.followButtonView.setVisibility(View.GONE);
                    holder1.playIconView.setVisibility(View.VISIBLE);
                    holder1.coverImageView.setVisibility(View.VISIBLE);
                    holder1.commentView.setVisibility(View.VISIBLE);
                    holder1.coverImageView.setDefaultImg(R.drawable.e1, R.drawable.e1);
                    holder1.coverImageView.setImageUrl(resizeOptions, entry.videoImage);
                    holder1.coverImageView.setRectRadius(MiscUtils.dp2px(context, 2.0F));
                    holder1.coverImageView.setTag(position);
                    holder1.timeView.setText(entry.msgTime);
                    holder1.commentView.setText(entry.commentContent);
                    holder1.tipsView.setText(entry.msgTips);
                    break;
            }
        }
    }

    // Constraint layout used by follow and like messages
    private void resetConstraints(HeadImageHolder holder) {
        // 0 is ConstraintLayout's parent id, so each view is tied to both the parent's top and
        // bottom, which places it between them; the params are edited in place, so size and any
        // start or end constraint already set stay as they were.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.avatarView.getLayoutParams();
        params.topToTop = 0;
        params.bottomToBottom = 0;
        holder.avatarView.setLayoutParams(params);

        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) holder.coverImageView.getLayoutParams();
        params2.topToTop = 0;
        params2.bottomToBottom = 0;
        holder.coverImageView.setLayoutParams(params2);

        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) holder.articleTextView.getLayoutParams();
        params3.topToTop = 0;
        params3.bottomToBottom = 0;
        holder.articleTextView.setLayoutParams(params3);
    }

    // Constraint layout used by comment and reply messages, aligned to R.id.v4
    private void applyHeaderLayout(HeadImageHolder holder) {
        // New params are built on each call, which drops the bottom constraints that
        // resetConstraints sets; the avatar is a g0 square on the start side, while the cover and
        // article text are gl squares on the end side, all top-aligned to v4 with an f3 margin.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.g0), context.getResources().getDimensionPixelOffset(R.dimen.g0));
        params.topToTop = R.id.v4;
        params.startToStart = 0;
        params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.f3);
        holder.avatarView.setLayoutParams(params);

        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.gl), context.getResources().getDimensionPixelOffset(R.dimen.gl));
        params2.topToTop = R.id.v4;
        params2.endToEnd = 0;
        params2.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.f3);
        holder.coverImageView.setLayoutParams(params2);

        ConstraintLayout.LayoutParams params3 = new ConstraintLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.gl), context.getResources().getDimensionPixelOffset(R.dimen.gl));
        params3.topToTop = R.id.v4;
        params3.endToEnd = 0;
        params3.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.f3);
        holder.articleTextView.setLayoutParams(params3);
    }

    /**
     * Every row fills the single span.
     */
    @Override
    protected int getSpanCount() {
        return 1;
    }

}
