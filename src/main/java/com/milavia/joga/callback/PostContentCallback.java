/*
 * Callback that receives a PostAdapter view holder, its TRPostContentEntry and a flag saying
 * whether the content changed.
 */
package com.milavia.joga.callback;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.adapter.PostAdapter;

public interface PostContentCallback {
    void onPostContent(PostAdapter.PostViewHolder holder, TRPostContentEntry content, boolean isChanged);
}
