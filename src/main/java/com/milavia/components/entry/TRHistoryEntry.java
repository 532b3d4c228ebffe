/*
 * Wraps a single post id as a history record that has no setter.
 */
package com.milavia.components.entry;

/**
 * 历史记录类
 */
public class TRHistoryEntry {

    //post id
    private long postId;

    public TRHistoryEntry(long postId) {
        this.postId = postId;
    }

    public long getPostId() {
        return postId;
    }
}
