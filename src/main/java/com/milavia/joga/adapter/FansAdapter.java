/*
 * Binds a list of user entries into rows with a round avatar, a name, an optional description and
 * a follow button, all sharing one click listener supplied by the caller. The caller provides the
 * list through setUsers and the listener through setClickListener. The base adapter gets the row
 * count from getDataCount, then calls createItemHolder and bindItem for each row. Follow button
 * state is read from FollowCache at bind time, so a refresh of the adapter is what brings the
 * buttons in line with the cache.
 */
package com.milavia.joga.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.utils.FollowCache;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.holder.ImageTextHolder;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.FollowButtonHelper;
import com.funny.joga.R;

import java.util.List;

/**
 * 粉丝数据适配器
 */
public class FansAdapter extends BaseAdapter {
    private TRBaseActivity activity;
    private List<TRBaseUserEntry> users;
    private LayoutInflater layoutInflater;
    private View.OnClickListener clickListener;

    public FansAdapter(TRBaseActivity activity) {
        super(activity);
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Keeps the caller's list by reference. Edits to that list change the rows only after the
     * adapter is refreshed.
     */
    public void setUsers(List<TRBaseUserEntry> users) {
        this.users = users;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows, so the adapter can be attached before setUsers is
        // called.
        return null == users ? 0 : users.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.d1, parent, false);
        return new ImageTextHolder(view);
    }

    /**
     * The avatar and the root view carry the TRBaseUserEntry as their tag, while the follow button
     * carries its position as an Integer. The shared listener must therefore tell them apart by
     * view or by tag type.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        TRBaseUserEntry entry = users.get(position);
        ImageTextHolder itemHolder = (ImageTextHolder) holder;
        itemHolder.thumbImage.setDefaultImg(R.drawable.pa, R.drawable.pa);
        itemHolder.thumbImage.setCircle();
        itemHolder.thumbImage.setImageUrl(entry.getUserAvatar());
        itemHolder.thumbImage.setOnClickListener(clickListener);
        itemHolder.thumbImage.setTag(entry);
        itemHolder.thumbImage.setOnClickListener(clickListener);
        itemHolder.rootView.setTag(entry);
        itemHolder.rootView.setOnClickListener(clickListener);

        // An empty name falls back to the R.string.ab text, so a row never shows a blank name.
        if (TextUtils.isEmpty(entry.getUserName())) {
            itemHolder.nameView.setText(activity.getResources().getText(R.string.ab));
        } else {
            itemHolder.nameView.setText(entry.getUserName());
        }

        // With no description the view is hidden. The other branch must set it VISIBLE again,
        // because a recycled row may arrive hidden.
        if (TextUtils.isEmpty(entry.getUserDesc())) {
            itemHolder.descView.setText(activity.getResources().getText(R.string.ab));
            itemHolder.descView.setVisibility(View.GONE);
        } else {
            itemHolder.descView.setVisibility(View.VISIBLE);
            itemHolder.descView.setText(entry.getUserDesc());
        }
        itemHolder.followButton.setOnClickListener(clickListener);
        itemHolder.followButton.setTag(position);
        // Status is looked up in FollowCache by user id rather than read from the entry, so
        // follows made on other screens show here.
        FollowButtonHelper.getInstance().setFollowState(FollowCache.getFollowStatus(entry.getUserId()), itemHolder.followButton);
        // The session user's own row gets no follow button. The ids are compared as strings.
        if (entry.getUserId().equals(UserSession.getUserId())) {
            itemHolder.followButton.setVisibility(View.GONE);
        } else {
            itemHolder.followButton.setVisibility(View.VISIBLE);
        }
    }
}
