/*
 * Binds a flat list that mixes comments, "more replies" rows and replies into three row layouts
 * for a RecyclerView, choosing the layout from each element's class. A full bind in bindItem fills
 * in text, avatar, like state and the status-dependent layout, and attaches the click handlers.
 * The payload form of onBindViewHolder re-applies only like state, status and long-click mode, so
 * a row can be refreshed without rebinding its content. Every tap goes through one
 * OnItemClickListener with the clicked view, the row's entity and its position, and the caller
 * tells actions apart by the view. Long presses reach OnItemLongClickListener only on rows whose
 * owner flag is "yes".
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRCommentEntity;
import com.milavia.components.entry.TRCommentReplyEntity;
import com.milavia.components.entry.TRReplyMoreEntry;
import com.milavia.components.utils.DateUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.holder.TitleHolder;
import com.milavia.joga.holder.VideoHolder;
import com.milavia.joga.holder.VideoInfoHolder;
import com.milavia.joga.helper.ClickableColorSpan;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * One callback serves every tappable view in every row; when it is null, the bound click
     * handlers do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Attached only to rows whose getIsMine() is "yes"; when it is null, no row gets a long-press
     * handler.
     */
    private OnItemLongClickListener longClickListener;
    /**
     * Holds comments, more-rows and replies side by side, and the runtime class of each element
     * decides its row type and holder.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Used to resolve drawables, colours and strings while binding.
     */
    private Context context;

    public CommentAdapter(TRBaseActivity context){
        super(context);
        this.context=context;
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener=listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener){
        this.longClickListener=listener;
    }


    /**
     * Stores the caller's list reference as it is, without copying it, and this method itself
     * calls no notify method, so the caller must refresh the view.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }
    /**
     * Returns null only when the list itself is null; a position outside the list still throws
     * from List.get.
     */
    private Object getItem(int position){
        return items!=null?items.get(position):null;
    }

    // 1: comment, 2: "more replies" row, 3: reply
    @Override
    public int getItemType(int position) {
        // Any element that is neither a TRCommentEntity nor a TRReplyMoreEntry maps to 3, so the
        // reply row is the fallback, and bindItem casts such elements to TRCommentReplyEntity.
        Object entry=items.get(position);
        if(entry instanceof TRCommentEntity){
            return 1;
        }else if(entry instanceof TRReplyMoreEntry){
            return 2;
        }else{
            return 3;
        }

    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The view types match getItemType: 1 inflates layout eg into VideoInfoHolder, 2 inflates
        // ei into TitleHolder, and any other value inflates eh into VideoHolder.
        if(viewType==1){
            VideoInfoHolder holder = new VideoInfoHolder(inflater.inflate(R.layout.eg, parent, false));
            return holder;
        }else if(viewType==2){
            return new TitleHolder(inflater.inflate(R.layout.ei,parent,false));
        }else{
            return new VideoHolder(inflater.inflate(R.layout.eh,parent,false));
        }
    }

    @Override
    public int getDataCount() {
        // Reads the field directly, unlike getItem, which checks it for null.
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind through the two-argument overload.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            // The partial refresh for comment rows touches only like state, status views and
            // long-click mode; listeners, avatar, name and content keep what the last full bind
            // set.
            if(holder instanceof VideoInfoHolder){
                VideoInfoHolder videoInfoHolder=(VideoInfoHolder)holder;
                Object obj=getItem(position);
                TRCommentEntity entity=obj instanceof  TRCommentEntity ? (TRCommentEntity) obj:null;
                if(entity!=null){
                    videoInfoHolder.likeText.setSelected("yes".equals(entity.getIsLike()));
                    videoInfoHolder.likeText.setText(String.valueOf(entity.getCommentLikes()));
                    // Text colour is set here for statuses 1 and 3, as in a full bind.
                    switch (entity.status) {
                        case 0:
                        case 2:
                            videoInfoHolder.timeText.setVisibility(View.VISIBLE);
                            videoInfoHolder.replyView.setVisibility(View.VISIBLE);
                            videoInfoHolder.contentLayout.setBackground(null);
                            videoInfoHolder.statusText.setVisibility(View.GONE);

                            break;
                        case 1:
                            videoInfoHolder.timeText.setVisibility(View.GONE);
                            videoInfoHolder.replyView.setVisibility(View.GONE);
                            videoInfoHolder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.c9));
                            videoInfoHolder.statusText.setVisibility(View.VISIBLE);
                            videoInfoHolder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.bx));
                            videoInfoHolder.statusText.setText(context.getString(R.string.j2));
                            break;
                        case 3:
                            videoInfoHolder.timeText.setVisibility(View.GONE);
                            videoInfoHolder.replyView.setVisibility(View.GONE);
                            videoInfoHolder.contentLayout.setBackground(null);
                            videoInfoHolder.statusText.setVisibility(View.VISIBLE);
                            videoInfoHolder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.cn));
                            videoInfoHolder.statusText.setText(
                                    TRApplication.getInstance().getString(R.string.bj));

                            break;
                        default:
                            videoInfoHolder.timeText.setVisibility(View.VISIBLE);
                            videoInfoHolder.replyView.setVisibility(View.VISIBLE);
                            videoInfoHolder.contentLayout.setBackground(null);
                            videoInfoHolder.statusText.setVisibility(View.GONE);
                    }
                    // For statuses 0 and 2 this replaces the background chosen in the switch, as a
                    // full bind does, so the message or long-click highlight decides it.
                    if(entity.status==0||entity.status==2){
                        videoInfoHolder.contentLayout.setBackground(entity.isFormMsg()||entity.isLongClick()? context.getResources().getDrawable(R.drawable.c9):null);
                    }
                    // Long-click mode swaps the like count for the delete button, so exactly one
                    // of the two is visible.
                    videoInfoHolder.likeText.setVisibility(entity.isLongClick()?View.GONE:View.VISIBLE);
                    videoInfoHolder.deleteView.setVisibility(entity.isLongClick()?View.VISIBLE:View.GONE);
                }
            }else if(holder instanceof  VideoHolder){
                // Mirrors the comment refresh above, except that for statuses 0 and 2 only
                // isLongClick decides the background, because replies have no isFormMsg check.
                VideoHolder videoHolder=(VideoHolder) holder;
                Object obj=getItem(position);
                TRCommentReplyEntity replyEntry =obj instanceof TRCommentReplyEntity ? (TRCommentReplyEntity) obj :null;
                if(replyEntry!=null){
                    videoHolder.likeText.setSelected("yes".equals(replyEntry.getIsLike()));
                    videoHolder.likeText.setText(String.valueOf(replyEntry.getReplyLikes()));
                    switch (replyEntry.status) {
                        case 0:
                        case 2:
                            videoHolder.timeText.setVisibility(View.VISIBLE);
                            videoHolder.replyView.setVisibility(View.VISIBLE);
                            videoHolder.contentLayout.setBackground(null);
                            videoHolder.statusText.setVisibility(View.GONE);

                            break;
                        case 1:
                            videoHolder.timeText.setVisibility(View.GONE);
                            videoHolder.replyView.setVisibility(View.GONE);
                            videoHolder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.c9));
                            videoHolder.statusText.setVisibility(View.VISIBLE);
                            videoHolder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.bx));
                            videoHolder.statusText.setText(context.getString(R.string.j2));
                            break;
                        case 3:
                            videoHolder.timeText.setVisibility(View.GONE);
                            videoHolder.replyView.setVisibility(View.GONE);
                            videoHolder.contentLayout.setBackground(null);
                            videoHolder.statusText.setVisibility(View.VISIBLE);
                            videoHolder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.cn));
                            videoHolder.statusText.setText(
                                    TRApplication.getInstance().getString(R.string.bj));

                            break;
                        default:
                            videoHolder.timeText.setVisibility(View.VISIBLE);
                            videoHolder.replyView.setVisibility(View.VISIBLE);
                            videoHolder.contentLayout.setBackground(null);
                            videoHolder.statusText.setVisibility(View.GONE);
                    }
                    // Same override as for comments: status 0 or 2 with long-click mode on gets
                    // drawable c9, otherwise no background.
                    if(replyEntry.status==0||replyEntry.status==2){
                        videoHolder.contentLayout.setBackground(replyEntry.isLongClick()?context.getResources().getDrawable(R.drawable.c9):null);
                    }
                    videoHolder.likeText.setVisibility(replyEntry.isLongClick()?View.GONE:View.VISIBLE);
                    videoHolder.deleteView.setVisibility(replyEntry.isLongClick()?View.VISIBLE:View.GONE);
                }
            }else if(holder instanceof TitleHolder){
                // The cast runs before the null check, and a null element passes the cast, so only
                // non-null more-rows update the count text.
                TRReplyMoreEntry reply=(TRReplyMoreEntry)getItem(position);
                if(reply!=null){
                    TitleHolder titleHolder=(TitleHolder) holder;
                    // The count is passed as a format argument to string n5.
                    titleHolder.countText.setText(context.getString(R.string.n5,reply.getCount()));
                }
            }
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // Each full bind sets every view it uses, because a holder may arrive recycled from
        // another row with old visibility, listeners or background.
        if(holder instanceof VideoInfoHolder ){
            final TRCommentEntity entity=(TRCommentEntity)getItem(position);

            if(entity==null){
                return;
            }


           VideoInfoHolder videoHolder = (VideoInfoHolder) holder;

            // Avatar, name, content and time are made visible first; the status switch below may
            // then hide the time again.
            videoHolder.avatarView.setVisibility(View.VISIBLE);

            videoHolder.userNameText.setVisibility(View.VISIBLE);
            videoHolder.contentText.setVisibility(View.VISIBLE);
            videoHolder.timeText.setVisibility(View.VISIBLE);

           // The delete handler is attached only to the user's own comments, and the delete view
           // is shown only in long-click mode.
           if("yes".equals(entity.getIsMine())) {
               videoHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if (itemClickListener != null) {
                           // Views tapped in this row carry the row position as an Integer tag;
                           // the callback also receives the position captured when the row was
                           // bound.
                           v.setTag(Integer.valueOf(position));
                           itemClickListener.onItemClick(v, entity, position);
                       }
                   }
               });
           }
            // The long-press handler is removed in the else branch so a recycled view does not
            // keep a handler from a row the user does not own.
            if("yes".equals(entity.getIsMine())&&longClickListener!=null){
                videoHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns the listener's result, which tells Android whether the long
                        // press was consumed.
                        return longClickListener.onItemLongClick(position);
                    }
                });
            }else{
                videoHolder.contentLayout.setOnLongClickListener(null);
            }

                videoHolder.deleteView.setVisibility(entity.isLongClick()? View.VISIBLE:View.GONE);
                videoHolder.likeText.setVisibility(entity.isLongClick()? View.GONE:View.VISIBLE);

            // Comparing with "yes".equals is null-safe, so a missing like flag shows as not
            // selected.
            videoHolder.likeText.setSelected("yes".equals(entity.getIsLike()));
            videoHolder.likeText.setText(String.valueOf(entity.getCommentLikes()));
            videoHolder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        v.setTag(Integer.valueOf(position));
                        itemClickListener.onItemClick(v, entity, position);
                    }
                }
            });

           // Statuses 0 and 2 show time and reply; status 1 hides them and shows status text j2 in
           // colour bx over drawable c9; status 3 hides them and shows bj in colour cn with no
           // background; any other value shows the normal layout. For example, status 1 leaves
           // only the status text where the time was.
           switch (entity.status) {
               case 0:
               case 2:
                   videoHolder.timeText.setVisibility(View.VISIBLE);
                   videoHolder.replyView.setVisibility(View.VISIBLE);
                   // A comment that came from a message or is in long-click mode gets drawable c9;
                   // any other comment gets no background.
                   videoHolder.contentLayout.setBackground(entity.isFormMsg()||entity.isLongClick()?
                           context.getResources().getDrawable(R.drawable.c9):null);
                   videoHolder.statusText.setVisibility(View.GONE);

                   break;
               case 1:
                   videoHolder.timeText.setVisibility(View.GONE);
                   videoHolder.replyView.setVisibility(View.GONE);
                   videoHolder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.c9));
                   videoHolder.statusText.setVisibility(View.VISIBLE);
                   videoHolder.statusText.setTextColor(
                           context.getResources().getColor(R.color.bx));
                   videoHolder.statusText.setText(context.getString(R.string.j2));
                   break;
               case 3:
                   videoHolder.timeText.setVisibility(View.GONE);
                   videoHolder.replyView.setVisibility(View.GONE);
                   videoHolder.contentLayout.setBackground(null);
                   videoHolder.statusText.setVisibility(View.VISIBLE);
                   videoHolder.statusText.setTextColor(
                           context.getResources().getColor(R.color.cn));
                   videoHolder.statusText.setText(
                           TRApplication.getInstance().getString(R.string.bj));

                   break;
               default:
                   videoHolder.timeText.setVisibility(View.VISIBLE);
                   videoHolder.replyView.setVisibility(View.VISIBLE);
                   videoHolder.contentLayout.setBackground(null);
                   videoHolder.statusText.setVisibility(View.GONE);
           }

            // The status-text handler is attached whatever the status, even when the switch above
            // hid the view.
            videoHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The screen's resend reads the tag as the row whose background it marks.
                        v.setTag(videoHolder.contentLayout);
                        itemClickListener.onItemClick(v, entity, position);
                    }
                }
            });
            // The avatar URL and user name both come from getUserInfo(), so each comment needs
            // non-null user info.
            videoHolder.avatarView.setImageUrl(entity.getUserInfo().getUserAvatar());
            videoHolder.avatarView.setDefaultImg(R.drawable.pa,R.drawable.pa);
            videoHolder.avatarView.setCircle();
            videoHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        v.setTag(Integer.valueOf(position));
                        itemClickListener.onItemClick(v, entity, position);
                    }
                }
            });
            videoHolder.userNameText.setText(entity.getUserInfo().getUserName());
            // The content goes through unescapeUnicode before it is shown, and the time is
            // converted from UTC to local with DateUtils.
            videoHolder.contentText.setText(StringUtils2.unescapeUnicode(entity.getCommentContent()));
            videoHolder.timeText.setText(DateUtils.utcToLocalDate(entity.getCommentCreateAt()));
            videoHolder.replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        v.setTag(Integer.valueOf(position));
                        itemClickListener.onItemClick(v, entity, position);
                    }
                }
            });
        }else if(holder instanceof TitleHolder){
            // A tap on the more view passes the TRReplyMoreEntry itself, so the caller can read
            // its count.
            final TRReplyMoreEntry entry=(TRReplyMoreEntry)getItem(position);
            if(entry!=null){
                TitleHolder titleHolder=(TitleHolder) holder;
                titleHolder.countText.setText(context.getString(R.string.n5,entry.getCount()));
                titleHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            v.setTag(Integer.valueOf(position));
                            itemClickListener.onItemClick(v, entry, position);
                        }
                    }
                });
            }
        }else if(holder instanceof  VideoHolder){
            // The reply bind follows the comment bind, but here the long-press handler and the
            // delete/like swap are set before the visibility defaults.
            final TRCommentReplyEntity replyEntry=(TRCommentReplyEntity)getItem(position);
            if(replyEntry==null){
                return;
            }
           final VideoHolder videoHolder = (VideoHolder) holder;
            if("yes".equals(replyEntry.getIsMine())&&longClickListener!=null){
                videoHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return longClickListener.onItemLongClick(position);
                    }
                });
            }else{
                videoHolder.contentLayout.setOnLongClickListener(null);
            }
            videoHolder.deleteView.setVisibility(replyEntry.isLongClick()? View.VISIBLE:View.GONE);
            videoHolder.likeText.setVisibility(replyEntry.isLongClick()? View.GONE:View.VISIBLE);

            videoHolder.avatarView.setVisibility(View.VISIBLE);

            videoHolder.userNameText.setVisibility(View.VISIBLE);
            videoHolder.contentText.setVisibility(View.VISIBLE);
            videoHolder.timeText.setVisibility(View.VISIBLE);

            // As for comments, only the user's own replies get a delete handler.
            if("yes".equals(replyEntry.getIsMine())) {
                videoHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            v.setTag(Integer.valueOf(position));
                            itemClickListener.onItemClick(v, replyEntry, position);
                        }
                    }
                });
            }
            videoHolder.likeText.setSelected("yes".equals(replyEntry.getIsLike()));
            videoHolder.likeText.setText(String.valueOf(replyEntry.getReplyLikes()));
            videoHolder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        v.setTag(Integer.valueOf(position));
                        itemClickListener.onItemClick(v, replyEntry, position);
                    }
                }
            });

            // The same status layouts as for comments, except that statuses 0 and 2 take drawable
            // c9 only in long-click mode.
            switch (replyEntry.status) {
                case 0:
                case 2:
                    videoHolder.timeText.setVisibility(View.VISIBLE);
                    videoHolder.replyView.setVisibility(View.VISIBLE);
                    videoHolder.contentLayout.setBackground(replyEntry.isLongClick()?
                            context.getResources().getDrawable(R.drawable.c9):null);
                    videoHolder.statusText.setVisibility(View.GONE);

                    break;
                case 1:
                    videoHolder.timeText.setVisibility(View.GONE);
                    videoHolder.replyView.setVisibility(View.GONE);
                    videoHolder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.c9));
                    videoHolder.statusText.setVisibility(View.VISIBLE);
                    videoHolder.statusText.setTextColor(
                            context.getResources().getColor(R.color.bx));
                    videoHolder.statusText.setText(context.getString(R.string.j2));
                    break;
                case 3:
                    videoHolder.timeText.setVisibility(View.GONE);
                    videoHolder.replyView.setVisibility(View.GONE);
                    videoHolder.contentLayout.setBackground(null);
                    videoHolder.statusText.setVisibility(View.VISIBLE);
                    videoHolder.statusText.setTextColor(
                            context.getResources().getColor(R.color.cn));
                    videoHolder.statusText.setText(
                            TRApplication.getInstance().getString(R.string.bj));

                    break;
                default:
                    videoHolder.timeText.setVisibility(View.VISIBLE);
                    videoHolder.replyView.setVisibility(View.VISIBLE);
                    videoHolder.contentLayout.setBackground(null);
                    videoHolder.statusText.setVisibility(View.GONE);

            }
            // A tap on a reply's status text is tagged with the position, while a comment's status
            // text is tagged with its content layout.
            videoHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        v.setTag(Integer.valueOf(position));
                        itemClickListener.onItemClick(v, replyEntry, position);
                    }
                }
            });
            videoHolder.replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        v.setTag(Integer.valueOf(position));
                        itemClickListener.onItemClick(v, replyEntry, position);
                    }
                }
            });
            // The avatar and name show the reply's author from getReplyUserInfo(), while the "@"
            // prefix below names getRefUserInfo().
            videoHolder.avatarView.setImageUrl(replyEntry.getReplyUserInfo().getUserAvatar());

            videoHolder.avatarView.setDefaultImg(R.drawable.pa,R.drawable.pa);
            videoHolder.avatarView.setCircle();
            // This is the only reply handler that sets no tag before calling back.
            videoHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, replyEntry, position);
                    }
                }
            });
            videoHolder.userNameText.setText(replyEntry.getReplyUserInfo().getUserName());
            // The referenced user name sets both the prefix text and the length of the span.
            String userName=replyEntry.getRefUserInfo().getUserName();
            // For userName "abc" and content "hi", the text is "@abc hi", and the span below
            // covers indices 0 to 4 (end exclusive, length + 1), so it marks "@abc" without the
            // trailing space.
            SpannableStringBuilder stringBuilder=new SpannableStringBuilder("@"+userName+" "+ StringUtils2.unescapeUnicode(replyEntry.getReplyContent()));
            ClickableColorSpan.OnSpanClickListener  spanClickListener=new ClickableColorSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View v) {

                }
            };
            // highlight the "@userName" prefix
            stringBuilder.setSpan(new ClickableColorSpan(context.getResources().getColor(R.color.bo),spanClickListener),0,userName.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            videoHolder.contentText.setText(stringBuilder);
            // The reply time is converted from UTC to local time in the same way as the comment
            // time.
            videoHolder.timeText.setText(DateUtils.utcToLocalDate(replyEntry.getReplyCreateAt()));

        }

    }

    /**
     * The view is the one tapped, tagged as set above (a position, or the content layout for a
     * comment's status text); obj is the row's entity.
     */
    public interface OnItemClickListener{
        void onItemClick(View view,Object obj,int position);
    }

    /**
     * The return value is passed back from onLongClick, so true marks the long press as consumed.
     */
    public interface OnItemLongClickListener{
        boolean onItemLongClick(int position);
    }


}
