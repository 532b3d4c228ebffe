/*
 * Builds a profile screen as one header panel, a list of setting entries shown as icon cards, and
 * a footer, with BaseAdapter placing them by position. bindHeader fills the panel from the user
 * entry when one is set. In mode 0 it also wires the avatar, name and edit button to the shared
 * click listener. bindItem fills each card and decides its badge. One View.OnClickListener serves
 * the counts, header views and cards, and the optional ViewArrayCallback gets the header's views
 * each time the header is bound.
 */
package com.milavia.joga.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.d.BitmapCache;
import com.milavia.components.entry.TRSettingEntry;
import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.core.holder.BaseViewHolder;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.callback.ViewArrayCallback;
import com.milavia.joga.holder.DetailPanelHolder;
import com.milavia.joga.holder.PhotoCardHolder;
import com.funny.joga.R;
import com.transsion.updater.Updater;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends BaseAdapter {

    private int mode = 0;
    private TRBaseActivity activity;
    private LayoutInflater inflater2;
    private TRUserEntry userInfo;
    /**
     * setEntries replaces this reference with the caller's list rather than copying it, and may
     * set it to null; getDataCount and getSetting treat null as no entries.
     */
    private List<TRSettingEntry> settings = new ArrayList<>();
    private View.OnClickListener clickListener;
    private ViewArrayCallback callback;
    private boolean showBadge = false;

    public ProfileAdapter(TRBaseActivity inActivity) {
        super(inActivity);
        this.activity = inActivity;
        this.inflater2 = LayoutInflater.from(inActivity);

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEntries(List<TRSettingEntry> inSettings) {
        this.settings = inSettings;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setCallback(ViewArrayCallback callback) {
        this.callback = callback;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    @Override
    public int getDataCount() {
        return settings == null ? 0 : settings.size();
    }

    public void setUserInfo(TRUserEntry info) {
        this.userInfo = info;
    }

    private TRSettingEntry getSetting(int position) {
        return settings != null ? settings.get(position) : null;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        View view = inflater2.inflate(R.layout.e7, null);
        RecyclerView.ViewHolder setHolder = new BaseViewHolder(view);
        return setHolder;
    }

    @Override
    public int getHeaderCount() {
        // Exactly one header, the detail panel, comes before the entries.
        return 1;
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = inflater2.inflate(R.layout.du, null);
        RecyclerView.ViewHolder detailHolder = new DetailPanelHolder(view);
        return detailHolder;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater2.inflate(R.layout.cg, null);
        RecyclerView.ViewHolder settingHolder = new PhotoCardHolder(view);
        return settingHolder;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        final DetailPanelHolder detail = (DetailPanelHolder) holder;
        // A user without an avatar url gets the background placeholder right away, before the
        // image request is made.
        if (userInfo != null && userInfo.getUserAvatar() == null) {
            applyPlaceholder(detail.avatarBackground, null);
        }
        detail.fansCountLayout.setOnClickListener(clickListener);
        detail.followCountLayout.setOnClickListener(clickListener);
        detail.likesCountLayout.setOnClickListener(clickListener);
        detail.avatarImage.setCircle();
        // The name starts with a placeholder background, which is removed below once user info
        // gives it real text.
        detail.userNameText.setBackgroundResource(R.drawable.c4);
        if (this.userInfo != null) {
            detail.avatarImage.setImageUrl(userInfo.getUserAvatar(), R.drawable.pa, R.drawable.pa);
            detail.avatarImage.setListener(new TRImageView.BitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    loadAvatar(userInfo.getUserAvatar(), detail.avatarBackground, bitmap);
                }
            });
            detail.userNameText.setText(userInfo.getUserName());
            detail.userNameText.setBackground(null);
            detail.fansCountText.setText(StringUtils2.formatCountWithContext(activity, userInfo.mFansCount));
            detail.followCountText.setText(StringUtils2.formatCountWithContext(activity, userInfo.mFollowCount));
            detail.likesCountText.setText(StringUtils2.formatCountWithContext(activity, userInfo.mTotalLikes));
            // A blank or null intro shows "Bio:" followed by the string resource instead.
            detail.introText.setText(StringUtils2.isBlankOrNull(userInfo.mIntroduce) ? ("Bio:" + activity.getString(R.string.ga)) : userInfo.mIntroduce);
            detail.introText.setVisibility(View.VISIBLE);
        } else {
            detail.introText.setVisibility(View.GONE);
        }
        // Only mode 0 wires these clicks and visibilities; other modes leave these views as the
        // layout or an earlier bind set them.
        if (mode == 0) {
            detail.avatarImage.setOnClickListener(clickListener);
            detail.userNameText.setOnClickListener(clickListener);
            detail.backButton.setVisibility(View.GONE);
            detail.editProfileButton.setOnClickListener(clickListener);
            detail.followButton.setVisibility(View.INVISIBLE);
            if (this.userInfo != null) {
                detail.editProfileButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.callback != null) {
            // The views are passed in a fixed order: avatar, name, intro, then avatar background.
            this.callback.onViews(new View[]{detail.avatarImage, detail.userNameText, detail.introText, detail.avatarBackground});
        }

    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder setHolder, int position) {
        final PhotoCardHolder holder = (PhotoCardHolder) setHolder;
        final TRSettingEntry info = getSetting(position);
        if (info == null) {
            return;
        }
        int ePaddingV = MiscUtils.dp2px(activity, 5.0F);
        // All items get 5dp start and top padding, and every third item, at positions 2, 5, 8 and
        // so on, also gets end padding. Example: position 4 gives 4 % 3 = 1, so it gets no end
        // padding.
        holder.itemLayout.setPaddingRelative(ePaddingV, ePaddingV, position % 3 == 2 ? ePaddingV : 0, 0);
        holder.iconImage.setImageResource(info.mIcon);
        holder.titleText.setText(info.mTitle);
        // The entry is stored under the layout's own id as key, so the shared click listener can
        // read it back from the clicked view.
        holder.itemLayout.setTag(holder.itemLayout.getId(), info);
        // Badge rule traced: the i_ entry shows the badge only when updater settings are on and a
        // new version exists, and the c9 entry shows it when showBadge is set. The second check
        // leaves the i_ result untouched and hides the badge on every other entry.
        if (info.mTitle == R.string.i_ && PreferenceStore.isSettingUpdater()) {
            if (Updater.hasNewVersion()) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        if (info.mTitle == R.string.c9 && showBadge) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else if (info.mTitle != R.string.i_) {
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(clickListener);
    }

    /**
     * Prefers the bitmap the image view delivered and falls back to the cache entry for the url.
     */
    private void loadAvatar(String url, View placeholder, Bitmap original) {
        Bitmap cached = BitmapCache.getBitmap(url);
        if (original != null) {
            applyPlaceholder(placeholder, original);
        } else {
            applyPlaceholder(placeholder, cached);
        }
    }

    private void applyPlaceholder(View target, Bitmap bitmap) {
        target.setBackgroundResource(R.drawable.d_);
    }

}
