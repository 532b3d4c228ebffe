/*
 * Extends PostAdapter to show a feed of posts below a single header that recommends users to
 * follow. The caller supplies candidates through setSourceEntries. Each time the header at
 * position 0 binds, the shown list is rebuilt from that source using FollowCache. The header then
 * shows either five detailed user cards or a strip of three avatars, depending on how many users
 * the session user already follows. Follow taps update FollowCache, post a SimpleData to
 * SharedClient and animate the button. Card taps open the personal page, and the more and see-all
 * areas hand the filtered list to OnRecommendClickListener.
 */
package com.milavia.joga.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRRecommendEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRPlayerView;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注
 */

public class RecommendAdapter extends PostAdapter {
    private OnRecommendClickListener recommendClickListener;
    /**
     * Number of users the session user follows, reread from FollowCache on each header bind. Five
     * or more switches the header to the avatar strip.
     */
    private int followedCount;
    // 原数据
    private ArrayList<TRRecommendEntry> sourceEntries = new ArrayList<>();
    // 未关注的数据，随用户关注或取消关注发生改变
    private ArrayList<TRRecommendEntry> recommendEntries = new ArrayList<>();
    private int headerOffset = 0;
    private int contentOffset = 0;
    /**
     * When true, the header divider is hidden and post rows show the follow view for authors other
     * than the session user.
     */
    private boolean dividerHidden = false;

    public RecommendAdapter(DisplayMetrics displayMetrics, TRPlayerView.PlayerStatusListener playerStatusListener) {
        super(displayMetrics, playerStatusListener);
    }

    /**
     * Appends data to recommendEntries, clearing it first when isClear is set. It then removes
     * every entry except those whose FollowCache status is 2 and whose id differs from the session
     * user's id. Status 2 is also the button state bindRecommendItem uses for a user who is not
     * followed. For example, ids 5, 7 and the session id 9 with statuses 2, 1 and 2 leave only 5.
     */
    private void updateRecommendList(boolean isClear, List<TRRecommendEntry> data) {
        if (isClear) {
            recommendEntries.clear();
        }
        if (data != null) {
            recommendEntries.addAll(data);
            // 防止推荐列表中有已经关注的用户
            for (TRRecommendEntry recEntry : data) {
                int userId = recEntry.getUserId();
                String userIdStr = String.valueOf(userId);
                if (FollowCache.getFollowStatus(userId) == 2 &&
                        !userIdStr.equals(UserSession.getUserId())) {
                    continue;
                }
                recommendEntries.remove(recEntry);
            }
            headerOffset = 0;
            contentOffset = 0;
        }
    }

    /**
     * Holds the raw candidates across binds, and recommendEntries is rebuilt from them. This lets
     * follow changes reshape the header without the caller resending data. entries must not be
     * null, since it is passed to addAll.
     */
    public void setSourceEntries(boolean isClear, List<TRRecommendEntry> entries) {
        if (isClear) {
            sourceEntries.clear();
        }
        this.sourceEntries.addAll(entries);
    }

    public void setRecommendClickListener(OnRecommendClickListener listener) {
        this.recommendClickListener = listener;
    }

    public void setDividerHidden(boolean dividerHidden) {
        this.dividerHidden = dividerHidden;
    }

    @Override
    public int getDataCount() {
        // Counts posts from the inherited entries list; the header row is added separately through
        // getHeaderCount.
        return entries.size();
    }

    @Override
    public int getHeaderCount() {
        // Exactly one header row, the recommendation block, sits above the posts.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.cu, viewGroup, false);
        return new RecommendViewHolder(view);
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        // Only the header at position 0 recounts follows and rebuilds the filtered list, so each
        // rebind reflects follows made since the last one.
        if (sourceEntries != null && position == 0) {
            followedCount = FollowCache.countMeFollowed();
            updateRecommendList(true, sourceEntries);
        }
        RecommendViewHolder h = (RecommendViewHolder) holder;
        // Fewer than five candidates hides both the more row and the card placeholder. Five is the
        // number of cards bindRecommendItems fills.
        if (recommendEntries == null || recommendEntries.size() < 5) {
            h.moreLayout.setVisibility(View.GONE);
            h.placeholderLayout.setVisibility(View.GONE);
        } else {
            h.moreLayout.setVisibility(View.VISIBLE);
            // For example, with followedCount at 6 and 8 candidates the avatar strip shows; with
            // followedCount at 2 the five cards show instead. In the card case,
            // setRecommendVisible(h, true) hides the more row again right after it was made
            // visible.
            if (followedCount >= 5) {
                setRecommendVisible(h, false);
                // Errors while filling the views are caught, so the divider, the tracking call and
                // the click handler below still run.
                try {
                    bindAvatars(h);
                } catch (Exception ignore) {
                }
            } else {
                setRecommendVisible(h, true);
                try {
                    bindRecommendItems(h);
                } catch (Exception ignore) {
                }
            }
            h.dividerLayout.setVisibility(dividerHidden ? View.GONE : View.VISIBLE);
            // The show event is tracked on every header bind that has five or more candidates, not
            // once per screen.
            TopicStats.trackTopic("explore_page_rec_list_show");
        }
        // This handler is attached even while the more row is hidden. It passes the live
        // recommendEntries list, not a copy.
        h.moreLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (recommendClickListener != null) {
                    recommendClickListener.onRecommendClick(recommendEntries);
                }
            }
        });
    }

    /**
     * true shows the five-card placeholder and hides the more row; false does the reverse.
     */
    private void setRecommendVisible(RecommendViewHolder h, boolean show) {
        if (show) {
            h.moreLayout.setVisibility(View.GONE);
            h.placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            h.moreLayout.setVisibility(View.VISIBLE);
            h.placeholderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * bindHeader calls this only with five or more entries, so the three-avatar branch is the one
     * taken there. That branch scans in order and puts the first three non-blank avatar URLs into
     * views 1, 2 and 3; for example, avatars blank, A, B, blank, C give A, B, C. If fewer than
     * three URLs are non-blank, the unfilled views keep whatever image they had.
     */
    private void bindAvatars(RecommendViewHolder h) {
        final int remSize = recommendEntries.size();
        if (remSize >= 3) {
            h.avatarView1.setVisibility(View.VISIBLE);
            h.avatarView2.setVisibility(View.VISIBLE);
            h.avatarView3.setVisibility(View.VISIBLE);
            // 依次填充前三个有头像的用户
            for (int i = 0, a1 = 0, a2 = 0, a3 = 0; i < recommendEntries.size(); i++) {
                if (!StringUtils2.isBlankOrNull(recommendEntries.get(i).getUserAvatar())) {
                    if (a1 == 0) {
                        h.avatarView1.setImageUrl(recommendEntries.get(i).getUserAvatar());
                        a1 += 1;
                    } else if (a2 == 0) {
                        h.avatarView2.setImageUrl(recommendEntries.get(i).getUserAvatar());
                        a2 += 1;
                    } else if (a3 == 0) {
                        h.avatarView3.setImageUrl(recommendEntries.get(i).getUserAvatar());
                        a3 += 1;
                    }
                }
            }
        } else if (remSize == 2) {
            // With two entries or one, the leftmost views are hidden and the rightmost views show
            // the entries in list order.
            h.avatarView1.setVisibility(View.GONE);
            h.avatarView2.setImageUrl(recommendEntries.get(0).getUserAvatar());
            h.avatarView3.setImageUrl(recommendEntries.get(1).getUserAvatar());
        } else if (remSize == 1) {
            h.avatarView1.setVisibility(View.GONE);
            h.avatarView2.setVisibility(View.GONE);
            h.avatarView3.setImageUrl(recommendEntries.get(0).getUserAvatar());
        }
    }

    /**
     * 绑定推荐内容
     *
     * @param h 视图
     */
    private void bindRecommendItems(RecommendViewHolder h) {
        // 填充看不同用户数据
        bindRecommendItem(h.item1, recommendEntries.get(0));
        // Reads indexes 0 to 4, so the list must hold at least five entries; bindHeader checks
        // this before calling.
        bindRecommendItem(h.item2, recommendEntries.get(1));
        bindRecommendItem(h.item3, recommendEntries.get(2));
        bindRecommendItem(h.item4, recommendEntries.get(3));
        bindRecommendItem(h.item5, recommendEntries.get(4));

        // The see-all area passes the same filtered list as the more row.
        h.seeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recommendClickListener != null) {
                    recommendClickListener.onRecommendClick(recommendEntries);
                }
            }
        });
    }

    /**
     * Fills one card and wires two debounced taps, one on the follow area and one on the card
     * itself. Both views are tagged with the TRBaseUserEntry built by toUserEntry. The handlers
     * therefore read the user from the tapped view rather than from the closed-over entry.
     */
    private void bindRecommendItem(RelativeLayout item, TRRecommendEntry entry) {
        final TRImageView avatarView = (TRImageView) item.findViewById(R.id.im);
        final TextView nameView = (TextView) item.findViewById(R.id.v4);
        final TextView descView = (TextView) item.findViewById(R.id.v3);
        avatarView.setCircle();
        avatarView.setImageUrl(entry.getUserAvatar(), R.drawable.pa, R.drawable.pa);
        nameView.setText(entry.getUserName());
        final String desc = entry.getUserDescription();
        if (!StringUtils2.isBlankOrNull(desc)) {
            descView.setText(desc);
            descView.setVisibility(View.VISIBLE);
        } else {
            // A card without a description hides that line and requests a layout, so the card
            // re-measures without it.
            descView.setVisibility(View.GONE);
            item.requestLayout();
        }
        final TRBaseUserEntry userEntry = toUserEntry(entry);
        final RelativeLayout followLayout = (RelativeLayout) item.findViewById(R.id.rb);
        // State 1 is used for a followed user and 2 otherwise, the same pair the click handler
        // flips between.
        if (userEntry.isFollowed()) {
            FollowButtonHelper.getInstance().setFollowState(1, followLayout);
        } else {
            FollowButtonHelper.getInstance().setFollowState(2, followLayout);
        }
        followLayout.setTag(userEntry);
        followLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Object tag = v.getTag();
                if (null == tag) {
                    return;
                }
                TRBaseUserEntry clickedEntry = (TRBaseUserEntry) tag;
                // The button flips before FollowCache.toggleFollow runs, so the tap shows at once.
                // A SimpleData built with 112 is then posted through SharedClient, and the button
                // animates.
                if (clickedEntry.isFollowed()) {
                    FollowButtonHelper.getInstance().setFollowState(2, v);
                } else {
                    FollowButtonHelper.getInstance().setFollowState(1, v);
                }
                FollowCache.toggleFollow(context, clickedEntry, null);
                SimpleData data = new SimpleData(112);
                SharedClient.getClient().post(data);
                FollowButtonHelper.getInstance().playAnimation(v);
            }
        });
        item.setTag(userEntry);
        item.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Object tag = v.getTag();
                if (null == tag) {
                    return;
                }
                TRBaseUserEntry entry = (TRBaseUserEntry) tag;
                ActivityNavigator.startPersonalPageActivity(context, entry);
            }
        });
    }

    /**
     * Post rows use R.layout.de wrapped in RecommendHeaderHolder. Because that class extends
     * PostViewHolder, both the PostAdapter binding and the cast in bindItem work.
     */
    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new RecommendHeaderHolder(inflater.inflate(R.layout.de, parent, false));
    }

    /**
     * After the PostAdapter binding, the follow view shows only when dividerHidden is set and the
     * post's author is not the session user. A row with a null entry keeps whatever visibility it
     * had.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder h, int position) {
        super.bindItem(h, position);

        PostAdapter.PostViewHolder holder = (PostAdapter.PostViewHolder) h;
        final TRPostContentEntry entry = getEntry(position);
        if (null != entry) {
            if (dividerHidden && !UserSession.getUserId().equals(entry.getUserEntry().getUserId())) {
                holder.followView.setVisibility(View.VISIBLE);
            } else {
                holder.followView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts the int user id to a string and takes the follow state from FollowCache at call
     * time, so the card reflects the cache rather than the recommend payload. Returns null for a
     * null entry.
     */
    private TRBaseUserEntry toUserEntry(TRRecommendEntry entry) {
        if (null != entry) {
            TRBaseUserEntry userEntry = new TRBaseUserEntry();
            userEntry.setUserId(String.valueOf(entry.getUserId()));
            userEntry.setUserName(entry.getUserName());
            userEntry.setUserDesc(entry.getUserDescription());
            userEntry.setUserAvatar(entry.getUserAvatar());
            userEntry.setFollowed(FollowCache.getFollowStatus(entry.getUserId()));
            return userEntry;
        }
        return null;
    }

    /**
     * Looks up the five cards, the more row, the avatar strip and the divider once per holder. The
     * three avatars are made round here, so binding doesn't have to repeat it.
     */
    public class RecommendViewHolder extends BaseViewHolder {
        RelativeLayout item1;
        RelativeLayout item2;
        RelativeLayout item3;
        RelativeLayout item4;
        RelativeLayout item5;
        RelativeLayout moreLayout;
        LinearLayout seeAllLayout;
        LinearLayout placeholderLayout;
        TRImageView avatarView1;
        TRImageView avatarView2;
        TRImageView avatarView3;
        LinearLayout dividerLayout;

        public RecommendViewHolder(View view) {
            super(view);
            moreLayout = (RelativeLayout) view.findViewById(R.id.nd);
            avatarView1 = (TRImageView) view.findViewById(R.id.gp);
            avatarView2 = (TRImageView) view.findViewById(R.id.gq);
            avatarView3 = (TRImageView) view.findViewById(R.id.gr);
            placeholderLayout = (LinearLayout) view.findViewById(R.id.nc);
            item1 = (RelativeLayout) view.findViewById(R.id.g0);
            item2 = (RelativeLayout) view.findViewById(R.id.g1);
            item3 = (RelativeLayout) view.findViewById(R.id.g2);
            item4 = (RelativeLayout) view.findViewById(R.id.g3);
            item5 = (RelativeLayout) view.findViewById(R.id.g4);
            seeAllLayout = (LinearLayout) view.findViewById(R.id.xi);
            dividerLayout = (LinearLayout) view.findViewById(R.id.fy);
            avatarView1.setCircle();
            avatarView2.setCircle();
            avatarView3.setCircle();
        }
    }

    /**
     * Holder for post rows; it adds a count view and a nested list on top of what PostViewHolder
     * already finds.
     */
    public class RecommendHeaderHolder extends PostAdapter.PostViewHolder {
        public TextView countView;
        public RecyclerView recyclerView;

        public RecommendHeaderHolder(View view) {
            super(view);
            countView = (TextView) view.findViewById(R.id.ng);
            recyclerView = (RecyclerView) view.findViewById(R.id.ne);
        }
    }

    /**
     * Receives the filtered candidate list when the more row or the see-all area is tapped.
     */
    public interface OnRecommendClickListener {
        void onRecommendClick(ArrayList<TRRecommendEntry> entries);
    }
}
