/*
 * Builds the topic explore screen as a two-column grid: two full-width headers, an auto-playing
 * banner and then a row of recommended topic labels, followed by the normal topics of the
 * TRTopicEntity given to setTopicEntity. Normal topics with id -1 or -2 get item types 3 and 4,
 * whose layouts show only a name; the rest show an icon and a name with a click handler. Clicks
 * are forwarded to the optional TopicClickListener and tracked through TopicStats. The bound
 * banner holder is kept for callers through getBannerHolder, and its auto-play is stopped when the
 * holder is recycled.
 */
package com.milavia.joga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRBannerEntry;
import com.milavia.components.entry.TRRmdEntry;
import com.milavia.components.entry.TRTopicEntity;
import com.milavia.components.entry.TRTopicEntry;
import com.milavia.components.utils.MiscUtils;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.holder.AvatarNameHolder;
import com.milavia.joga.holder.TopicHolder;
import com.milavia.joga.view.TRTopicView;
import com.milavia.joga.view.banner.BannerView;
import com.milavia.joga.view.banner.a.BannerHolder;
import com.milavia.joga.view.banner.a.HolderCreator;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private TRTopicEntity topicEntity;
    private TopicClickListener listener;
    /**
     * The last banner header bound; null until bindHeader has run with a banner holder and a topic
     * entity.
     */
    private com.milavia.joga.holder.BannerHolder bannerHolder;
    public interface TopicClickListener {
        /**
         * 点击banner事件
         */
        void onBannerClick(TRBannerEntry entry);

        /**
         * 点击探索更多事件
         */
        void onMoreClick();

        /**
         * 点击话题事件
         */
        void onRmdClick(TRRmdEntry rmdEntry);

        /**
         * Called for a tap on a normal topic's icon in the grid below the headers.
         */
        void onTopicClick(TRTopicEntry topicEntry);
    }

    public void setListener(TopicClickListener listener) {
        this.listener = listener;
    }

    public com.milavia.joga.holder.BannerHolder getBannerHolder() {
        return bannerHolder;
    }

    public void setTopicEntity(TRTopicEntity topicEntity) {
        this.topicEntity = topicEntity;
    }

    private Context context;
    private TopicAdapter( Context context) {
        super(context);
        this.context = context;
    }

    public static TopicAdapter newInstance(Context context) {
        return new TopicAdapter(context);
    }

    @Override
    public int getDataCount() {
        // Counts only normal topics; the banner and recommended rows come from getHeaderCount
        // instead.
        return topicEntity == null || topicEntity.getNormalTopicList() == null ? 0 : topicEntity.getNormalTopicList().size();
    }

    /** The banner, then the recommended topics. */
    @Override
    public int getHeaderCount() {
        // Two headers are reported even without topic data; bindHeader then skips or hides their
        // content.
        return 2;
    }

    @Override
    public int getSpanSize(int position) {
        // Out of the span count of 2, positions 0 and 1 each take the full
        // row.
        if (position == 0) {
            return 2;
        } else if (position == 1) {
            return 2;
        }
        // Positions from 2 on use the base adapter's span size.
        return super.getSpanSize(position);
    }

    @Override
    public int getItemType(int position) {
        // Expects a data position into the normal topic list and a topic entity already set,
        // since, unlike getDataCount, nothing here checks for null.
        TRTopicEntry entry = (TRTopicEntry) topicEntity.getNormalTopicList().get(position);
        // The ids -1 and -2 serve as markers for the name-only layouts; e.g. id -2 gives type 4,
        // which createItemHolder inflates from layout f1.
        if (entry.getTopicId() == -1) {
            return 3;
        } else if (entry.getTopicId() == -2) {
            return 4;
        }
        return super.getItemType(position);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        // Header view type 1 gets the banner layout; any other header type gets the
        // recommended-topics layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.ez, parent, false);
            return new com.milavia.joga.holder.BannerHolder(view);
        }

        View view = inflater.inflate(R.layout.f3, parent, false);
        return new TopicHolder(view);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder viewHolder, int position) {
        // Headers are told apart by holder class, not position; with no topic entity the views are
        // left as inflated.
        if (viewHolder instanceof com.milavia.joga.holder.BannerHolder && topicEntity != null) {
            com.milavia.joga.holder.BannerHolder holder = (com.milavia.joga.holder.BannerHolder) viewHolder;
            this.bannerHolder = holder;
            BannerView bannerView = holder.bannerView;
            final List<TRBannerEntry> banners = topicEntity.getBannerList();
            // URLs are collected in banner-list order, so the page index reported on click selects
            // the matching entry in banners.
            List<String> bannerList = new ArrayList<>();
            if (banners != null) {
                for (TRBannerEntry bannerEntry : banners) {
                    bannerList.add(bannerEntry.getTopicBanner());
                }
            }
            if (!bannerList.isEmpty()) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setBannerPageClickListener(new BannerView.BannerPageClickListener() {
                    @Override
                    public void onPageClick(View view, int position) {
                        // The banner stat is recorded on every tap, while the per-topic click stat
                        // is recorded only when a listener is set.
                        TopicStats.trackTopic("explore_banner_click");
                        if (listener != null) {
                            TRBannerEntry bannerEntry = banners.get(position);
                            listener.onBannerClick(bannerEntry);
                            TopicStats.trackTopicClick("banner", bannerEntry.getTopicId());
                        }
                    }
                });
                bannerView.setIndicatorVisible(true);
                bannerView.setPages(bannerList, new HolderCreator<BannerHolder>() {
                    @Override
                    public BannerHolder createHolder() {
                        return new BannerPageHolder();
                    }
                });
                // Auto-play started here keeps running until onViewRecycled stops it.
                bannerView.startAutoPlay();
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }

        if (viewHolder instanceof TopicHolder && topicEntity != null) {
            TopicHolder holder = (TopicHolder) viewHolder;
            final List<TRRmdEntry> rmds = topicEntity.getRmdList();
            // Names are kept in rmds order, so a label's position indexes the matching
            // recommendation.
            List<String> rmdList = new ArrayList<>();
            if (rmds != null) {
                for (TRRmdEntry rmd : rmds) {
                    rmdList.add(rmd.getTopicName());
                }
            }
            if (!rmdList.isEmpty()) {
                holder.topicView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.topicView.setLabels(rmdList);
                holder.topicView.setOnLabelClickListener(new TRTopicView.LabelClickListener() {
                    @Override
                    public void onLabelClick(View view, Object data, int position) {
                        if (listener != null) {
                            TRRmdEntry rmd = rmds.get(position);
                            listener.onRmdClick(rmd);
                            // A topic id of 0 skips the per-topic stat.
                            if (rmd.getTopicId() != 0) {
                                TopicStats.trackTopicClick("hot", rmd.getTopicId());
                            }
                        }
                        // The first three labels count as hot-topic clicks and later ones as
                        // view-more clicks, whether or not a listener is set.
                        if (position < 3) {
                            TopicStats.trackTopic("explore_hot_topic_click");
                        } else {
                            TopicStats.trackTopic("explore_hot_view_more_click");
                        }
                    }
                });

                // The more view gets its handler only when there are recommendations to show.
                holder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMoreClick();
                    }
                });
            } else {
                // With no recommendations both the label row and its divider are hidden.
                holder.topicView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 3) {
            view = inflater.inflate(R.layout.f2, parent, false);
        }
        else if (viewType == 4) {
            view = inflater.inflate(R.layout.f1, parent, false);
        }
        else {
            view = inflater.inflate(R.layout.f0, parent, false);
        }
        // All three item types share AvatarNameHolder; only the inflated layout differs.
        return new AvatarNameHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AvatarNameHolder) {
            final AvatarNameHolder h = (AvatarNameHolder) holder;
            final TRTopicEntry entry = (TRTopicEntry) topicEntity.getNormalTopicList().get(position);
            // getItemType is asked again so binding matches the layout createItemHolder chose for
            // this position.
            if (getItemType(position) == 3) {
                h.name.setText(entry.getTopicName());
            }
            else if (getItemType(position) == 4) {
                h.name.setText(entry.getTopicName());
            }
            else {
                h.avatar.setDefaultImg(R.drawable.c8, R.drawable.c8);
                // A 4 dp corner radius, converted to pixels.
                h.avatar.setRectRadius(MiscUtils.dp2px(TRApplication.getInstance(), 4.0F));
                h.avatar.setImageUrl(entry.getTopicIcon());
                h.name.setText(entry.getTopicName());
                h.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The category stat counts every tap; the per-topic stat and the callback
                        // need a listener.
                        TopicStats.trackTopic("explore_category_click");
                        if (listener != null) {
                            listener.onTopicClick(entry);
                            TopicStats.trackTopicClick("category", entry.getTopicId());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int getSpanCount() {
        // Two columns, matching the full-row span of 2 given to both headers in getSpanSize.
        return 2;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the page cycling started in bindHeader while the holder is out of use.
        if (holder instanceof com.milavia.joga.holder.BannerHolder) {
            ((com.milavia.joga.holder.BannerHolder) holder).bannerView.stopAutoPlay();
        }
    }

    /**
     * Page holder for BannerView: createView inflates a page and keeps its image view, bindView
     * loads one banner URL into it, so createView must have run on an instance before bindView.
     */
    public static class BannerPageHolder implements BannerHolder<String> {
        private TRImageView imageView;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.a_, null);
            imageView = (TRImageView) view.findViewById(R.id.hs);
            return view;
        }

        @Override
        public void bindView(Context context, int position, String data) {
            imageView.setDefaultImg(R.drawable.c8, R.drawable.c8);
            imageView.setRectRadius(MiscUtils.dp2px(TRApplication.getInstance(), 4.0F));
            imageView.setImageUrl(data);
        }
    }
}
