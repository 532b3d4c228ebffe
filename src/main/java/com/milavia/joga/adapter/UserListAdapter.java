/*
 * Shows a list of users with avatar, name, optional description and a follow button. Every
 * clickable view shares one View.OnClickListener, and their tags tell them apart: the avatar and
 * row carry the user entry, and the follow button carries its row position. The follow button's
 * look comes from FollowCache for that user, and the button is hidden on the signed-in user's own
 * row.
 */
package com.milavia.joga.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.utils.FollowCache;
import com.milavia.core.adapter.BaseAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.holder.ImageTextAltHolder;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.FollowButtonHelper;
import com.funny.joga.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private LayoutInflater listInflater;
    private List<TRBaseUserEntry> users;
    private View.OnClickListener clickListener;
    private TRBaseActivity activity;

    public UserListAdapter(TRBaseActivity context) {
        super(context);
        listInflater = LayoutInflater.from(context);
        this.activity = context;
    }

    public void setUsers(List<TRBaseUserEntry> users) {
        this.users = users;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public int getDataCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageTextAltHolder(listInflater.inflate(R.layout.d1, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void bindItem(RecyclerView.ViewHolder data, int position) {
        // users must be set before binding; the count stays zero while it is null.
        final TRBaseUserEntry entry = users.get(position);
        ImageTextAltHolder holder = (ImageTextAltHolder) data;
        holder.thumbImage.setDefaultImg(R.drawable.pa, R.drawable.pa);
        holder.thumbImage.setCircle();
        holder.thumbImage.setImageUrl(entry.getUserAvatar());
        holder.thumbImage.setOnClickListener(clickListener);
        holder.thumbImage.setTag(entry);
        holder.thumbImage.setOnClickListener(clickListener);
        holder.rootView.setTag(entry);
        holder.rootView.setOnClickListener(clickListener);

        // An empty name clears the text.
        if (!TextUtils.isEmpty(entry.getUserName())) {
            holder.nameView.setText(entry.getUserName());
        } else {
            holder.nameView.setText("");
        }
        // The description row collapses entirely when empty instead of leaving blank space.
        if (!TextUtils.isEmpty(entry.getUserDesc())) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(entry.getUserDesc());
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        holder.followButton.setOnClickListener(clickListener);
        // An Integer position rather than the entry, so the listener indexes its own user list to
        // find whom to follow.
        holder.followButton.setTag(position);
        FollowButtonHelper.getInstance().setFollowState(FollowCache.getFollowStatus(entry.getUserId()), holder.followButton);

        // Calls equals on the entry's id, so every entry needs a non-null user id.
        if (entry.getUserId().equals(UserSession.getUserId())) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }
    }

}
