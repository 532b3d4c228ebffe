/*
 * Single-method callback that receives a TRPostContentEntry through onContentLoaded.
 */
package com.milavia.components.download;

import com.milavia.components.entry.TRPostContentEntry;

public interface PostContentListener {
    void onContentLoaded(TRPostContentEntry entry);
}
