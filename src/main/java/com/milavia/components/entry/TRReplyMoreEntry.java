package com.milavia.components.entry;

/**
 * The "more replies" row under a comment: how many replies are not shown yet.
 */
public class TRReplyMoreEntry {
    private int count;
    private int commentId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }
}
