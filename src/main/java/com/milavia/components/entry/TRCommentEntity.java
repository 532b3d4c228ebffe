/*
 * Holds one comment as the server sends it, along with UI-only flags and the author's name and
 * avatar. The author arrives apart from the comment: setUserInfo(JSONObject) picks the entry
 * stored under the comment's user id and has Gson turn it into UserInfo. Equality and the hash
 * rest on the comment id alone, so lists and sets treat two copies of the same comment as one even
 * when their content differs.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.GsonProvider;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * A comment on a post. The author is looked up by id in a JSON map keyed by that id.
 */
public class TRCommentEntity {

    private int commentId;
    private int commentUserId;
    private String commentContent;
    private int commentLikes;
    private int commentReplies;
    private String commentCreateAt;
    private String isMine;
    private String isLike;
    public int status;

    /**
     * Local UI state: long-pressed, or the comment a message was opened for.
     */
    private boolean isLongClick;
    private boolean formMsg;

    private UserInfo userInfo;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(int commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getCommentLikes() {
        return commentLikes;
    }

    public void setCommentLikes(int commentLikes) {
        this.commentLikes = commentLikes;
    }

    public int getCommentReplies() {
        return commentReplies;
    }

    public String getCommentCreateAt() {
        return commentCreateAt;
    }

    public void setCommentCreateAt(String commentCreateAt) {
        this.commentCreateAt = commentCreateAt;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    public void setLongClick(boolean longClick) {
        isLongClick = longClick;
    }

    public boolean isFormMsg() {
        return formMsg;
    }

    public void setFormMsg(boolean formMsg) {
        this.formMsg = formMsg;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * commentUserId must already be set, because its string form is the key.
     */
    public void setUserInfo(JSONObject jo) {
        // jo must hold an object under this key; with commentUserId 57 the lookup key is "57", and
        // optJSONObject gives null when that key is absent or not an object.
        JSONObject info = jo.optJSONObject(String.valueOf(commentUserId));
        // UserInfo is not generic, so this TypeToken stands for the same type as UserInfo.class;
        // Gson fills its fields from the object's keys.
        userInfo = GsonProvider.getGson().fromJson(info.toString(), new TypeToken<UserInfo>() {
        }.getType());
    }

    /**
     * Identity is the comment id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two entities with comment id 42 are equal whatever their text, likes or flags, so
        // contains or remove in a list finds an edited copy by id.
        return commentId == ((TRCommentEntity) o).commentId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, matching equals: equal comments share an id and so share a hash.
        return commentId;
    }

    /**
     * Filled by Gson from the per-user JSON object, so the field names must match the JSON keys.
     */
    public static class UserInfo {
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
