/*
 * Turns one message JSON object into flat public fields for display. The constructor reads the
 * top-level id, type, status and a timestamp in seconds, then takes sender, comment and target
 * details from the nested "msgData" object. It picks video or article fields by the type string.
 * The sender's follow flag is read from FollowCache when the entry is built, so it reflects the
 * cache only at that moment.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * msgType is compared against the MSG_ constants below. A type that matches no video or article
 * constant, such as MSG_FOLLOW or MSG_LOCAL, fills only the sender and comment fields and leaves
 * the video and article fields at their defaults.
 */
public class TRMessageEntry {
    public static final String MSG_COMMENT_VIDEO = "comment_video";
    public static final String MSG_REPLY_VIDEO = "reply_video";
    public static final String MSG_LIKE_VIDEO = "like_video";
    public static final String MSG_COMMENT_ARTICLE = "comment_article";
    public static final String MSG_REPLY_ARTICLE = "reply_article";
    public static final String MSG_LIKE_ARTICLE = "like_article";
    public static final String MSG_FOLLOW = "follow";
    public static final String MSG_LOCAL = "local";

    public static final int MESSAGE_UNREAD = 1;
    /**
     * msgStatus is copied straight from the JSON int, so any other value, including 0 when the key
     * is absent, is kept as is.
     */
    public static final int MESSAGE_READ = 2;

    public String msgId;
    public String msgType;
    public String msgTips;

    /**
     * Holds the formatted "MM-dd" day string, not the raw timestamp.
     */
    public String msgTime;
    public int msgStatus;

    public String articleType;
    public String articleImage;
    public String articleContent;
    public long articleId;

    public String videoImage;
    public long videoId;

    public TRBaseUserEntry userEntry;
    public String commentContent;

    public int replyId;
    public int commentId;

    public TRMessageEntry() {

    }

    public TRMessageEntry(JSONObject data) {
        msgType = data.optString("msgType");
        // The server time is in seconds and getTimeByCalendar multiplies it by 1000. A missing key
        // gives 0, which formats as the epoch day in the device time zone.
        msgTime = getTimeByCalendar(data.optLong("msgTime"));
        msgStatus = data.optInt("msgStatus");
        msgId = data.optString("msgId");

        JSONObject msgData = data.optJSONObject("msgData");

        // userEntry is created even when msgData is absent, so a parsed entry always has a user
        // object, though its fields then keep their defaults.
        userEntry = new TRBaseUserEntry();

        if (msgData != null) {
            // User names and comment text arrive with escaped Unicode sequences and are unescaped
            // before they are stored.
            userEntry.userName = StringUtils2.unescapeUnicode(msgData.optString("userName"));
            userEntry.userAvatar = msgData.optString("userAvatar");
            userEntry.userId = msgData.optString("userId");

            // The follow flag is looked up by the int form of userId, so userId must parse as a
            // decimal integer.
            userEntry.followed = FollowCache.getFollowStatus(Integer.valueOf(userEntry.userId));
            commentContent = StringUtils2.unescapeUnicode(msgData.optString("commentContent"));

            commentId = msgData.optInt("commentId");
            replyId = msgData.optInt("replyId");

            // For the two reply types the displayed text is the reply, so "replyContent"
            // overwrites the comment content read just above. For every other type the comment
            // text stays.
            if (MSG_REPLY_VIDEO.equals(msgType) || MSG_REPLY_ARTICLE.equals(msgType)) {
                commentContent = StringUtils2.unescapeUnicode(msgData.optString("replyContent"));
            }

            // The three video types read only video fields and the three article types read only
            // article fields. The other set keeps its defaults: ids of 0 and null strings.
            if (MSG_LIKE_VIDEO.equals(msgType) || MSG_COMMENT_VIDEO.equals(msgType) || MSG_REPLY_VIDEO.equals(msgType)) {
                videoId = msgData.optLong("videoId");
                videoImage = msgData.optString("videoImage");
            } else if (MSG_LIKE_ARTICLE.equals(msgType) || MSG_COMMENT_ARTICLE.equals(msgType) || MSG_REPLY_ARTICLE.equals(msgType)) {
                articleId = msgData.optLong("articleId");
                articleImage = msgData.optString("articleImage");
                articleContent = msgData.optString("articleContent");
                articleType = msgData.optString("articleType");

                commentId = msgData.optInt("commentId");
                replyId = msgData.optInt("replyId");
            }
        }
    }

    /**
     * 时间戳转换成String
     */
    private String getTimeByCalendar(long timeStamp) {
        // A new formatter is built on each call. The pattern keeps only month and day, so a
        // timestamp on 5 March prints "03-05" and the year and time are dropped.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
        String d = format.format(new Date(timeStamp * 1000L));
        return d;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public TRBaseUserEntry getUserEntry() {
        return userEntry;
    }

    public void setUserEntry(TRBaseUserEntry userEntry) {
        this.userEntry = userEntry;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public void setArticleImage(String articleImage) {
        this.articleImage = articleImage;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getMsgTips() {
        return msgTips;
    }

    public void setMsgTips(String msgTips) {
        this.msgTips = msgTips;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

}
