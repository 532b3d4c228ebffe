/*
 * Model of one reply to a comment, holding ids, content, like count, creation time, string flags
 * for ownership and like, a status and a UI long-click flag. The replier's and the referenced
 * user's name and avatar are set either directly or by picking them out of a JSON map keyed by
 * user id, parsed with the shared Gson. Equality and hashing rest on replyId alone.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.GsonProvider;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class TRCommentReplyEntity {

    private int replyCommentId;
    private int replyId;
    private int replyUserId;
    private int refUserId;
    private String replyContent;
    private int replyLikes;
    private String replyCreateAt;
    private String isMine;
    private String isLike;
    public int status;

    /**
     * View-side state for whether the reply is in long-click mode; it is not part of equality.
     */
    private boolean isLongClick;

    public boolean isLongClick() {
        return isLongClick;
    }

    public void setLongClick(boolean longClick) {
        isLongClick = longClick;
    }

    private ReplyUserInfo replyUserInfo;
    private RefUserInfo refUserInfo;

    public int getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(int replyUserId) {
        this.replyUserId = replyUserId;
    }

    public int getRefUserId() {
        return refUserId;
    }

    public void setRefUserId(int refUserId) {
        this.refUserId = refUserId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public int getReplyLikes() {
        return replyLikes;
    }

    public void setReplyLikes(int replyLikes) {
        this.replyLikes = replyLikes;
    }

    public String getReplyCreateAt() {
        return replyCreateAt;
    }

    public void setReplyCreateAt(String replyCreateAt) {
        this.replyCreateAt = replyCreateAt;
    }

    public String getIsMine() {
        return isMine;
    }

    public void setIsMine(String isMine) {
        this.isMine = isMine;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Looks up the entry whose key is replyUserId as a string, e.g. replyUserId 12 reads jo["12"],
     * so replyUserId must be set before this call. If that key is absent or not an object,
     * optJSONObject returns null and the toString call throws NullPointerException.
     */
    public void setReplyUserInfo(JSONObject jo) {
        JSONObject replyInfo = jo.optJSONObject(String.valueOf(replyUserId));
        replyUserInfo = GsonProvider.getGson().fromJson(replyInfo.toString(), new TypeToken<ReplyUserInfo>() {
        }.getType());
    }

    /**
     * Same effect as setReplyUserInfo(ReplyUserInfo); both overwrite replyUserInfo.
     */
    public void setUserInfo(ReplyUserInfo replyUserInfo) {
        this.replyUserInfo = replyUserInfo;
    }

    public ReplyUserInfo getReplyUserInfo() {
        return replyUserInfo;
    }

    public void setReplyUserInfo(ReplyUserInfo replyUserInfo) {
        this.replyUserInfo = replyUserInfo;
    }

    public RefUserInfo getRefUserInfo() {
        return refUserInfo;
    }

    public void setRefUserInfo(RefUserInfo refUserInfo) {
        this.refUserInfo = refUserInfo;
    }

    /**
     * Works like setReplyUserInfo(JSONObject) but keys on refUserId, so refUserId must be set
     * first; a missing key fails the same way.
     */
    public void setRefUserInfo(JSONObject jo) {
        JSONObject refInfo = jo.optJSONObject(String.valueOf(refUserId));
        refUserInfo = GsonProvider.getGson().fromJson(refInfo.toString(), new TypeToken<RefUserInfo>() {
        }.getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TRCommentReplyEntity that = (TRCommentReplyEntity) o;

        // Identity is replyId only. A reply whose replyId is 0 is equal only to itself.
        return replyId != 0 && that.getReplyId() == replyId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal replies share a replyId and so a hash; replies with
        // replyId 0 all hash to 0 but stay unequal to each other.
        return replyId;
    }

    /**
     * Name and avatar of the replying user, filled by Gson from the JSON map entry.
     */
    public static class ReplyUserInfo {
        private String userName;
        private String userAvatar;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }
    }

    /**
     * Same two fields for the user the reply refers to, filled from the refUserId entry.
     */
    public static class RefUserInfo {
        private String userName;
        private String userAvatar;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }
    }
}
