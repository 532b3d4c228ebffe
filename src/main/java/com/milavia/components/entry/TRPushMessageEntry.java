/*
 * Builds a push message from a string map. It keeps the raw fields, then parses the "msgData" JSON
 * string into one inner view chosen by the type: Article for the article types, Video for the
 * video types and User for follow. The inner classes are non-static, and their constructors write
 * back into this entry's commentId, replyId, sContentType and user fields. After construction
 * those outer fields describe the parsed payload. Parse failures are printed and swallowed, so any
 * field not yet read stays null or 0.
 */
package com.milavia.components.entry;

import com.milavia.components.utils.StringUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TRPushMessageEntry {
    public static final String MSG_COMMENT_VIDEO = "comment_video";
    public static final String MSG_REPLY_VIDEO = "reply_video";
    public static final String MSG_LIKE_VIDEO = "like_video";
    public static final String MSG_COMMENT_ARTICLE = "comment_article";
    public static final String MSG_REPLY_ARTICLE = "reply_article";
    public static final String MSG_LIKE_ARTICLE = "like_article";
    public static final String MSG_FOLLOW = "follow";

    /**
     * Status, id, time, type and payload are kept exactly as the raw strings from the map, with no
     * number conversion.
     */
    private String msgStatus;
    private String msgId;
    private String msgTime;
    private String msgType;
    private String msgData;
    /**
     * Only the Video and Article constructors set this: "video" for video messages and the
     * article's own type for article messages. Follow messages leave it null.
     */
    private String sContentType;
    private int replyId;
    private int commentId;

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    private Article article;
    private Video video;
    private User user;

    public String getContentType() {
        return sContentType;
    }

    public void setContentType(String contentType) {
        this.sContentType = contentType;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    /**
     * A missing key yields null here. A map without "msgType" therefore keeps only the raw fields
     * and builds no article, video or user.
     */
    public TRPushMessageEntry(Map<String, String> msgData) {
        msgStatus = msgData.get("msgStatus");
        msgId = msgData.get("msgId");
        msgTime = msgData.get("msgTime");
        msgType = msgData.get("msgType");
        this.msgData = msgData.get("msgData");
        if (StringUtils2.isBlankOrNull(msgType))
            return;

        // Each known type builds exactly one of article, video or user. The video and article
        // paths also set user from the same payload, and an unknown type builds nothing.
        switch (msgType) {
            case MSG_COMMENT_ARTICLE:
            case MSG_LIKE_ARTICLE:
            case MSG_REPLY_ARTICLE: {
                article = new Article(this.msgData);
                break;
            }
            case MSG_COMMENT_VIDEO:
            case MSG_REPLY_VIDEO:
            case MSG_LIKE_VIDEO: {
                video = new Video(this.msgData);
                break;
            }
            case MSG_FOLLOW: {
                user = new User(this.msgData);
                break;
            }
            default:
                   break;
        }
    }

    /**
     * Holds the sender's avatar, name and id. It is built either from JSON or from three ready
     * strings passed by the Video and Article constructors.
     */
    public class User {
        /**
         * getString throws on any missing key. The exception is caught and printed, so the field
         * with the missing key and the fields after it stay null.
         */
        User(String jsonData) {
            try {
                JSONObject jsonObject = new JSONObject(msgData);
                userAvatar = jsonObject.getString("userAvatar");
                userName = jsonObject.getString("userName");
                userId = jsonObject.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Video and Article use this form after they have read the three values themselves.
         */
        User(String userAvatar, String userName, String userId) {
            this.userAvatar = userAvatar;
            this.userName = userName;
            this.userId = userId;
        }

        private String userAvatar;
        private String userName;
        private String userId;
        public String getUserAvatar() {
            return userAvatar;
        }


        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }


        public String getUserName() {
            return userName;
        }


        public void setUserName(String userName) {
            this.userName = userName;
        }


        public String getUserId() {
            return userId;
        }


        public void setUserId(String userId) {
            this.userId = userId;
        }

    }

    /**
     * Holds the video target and the text to display. The video id stays a string here, unlike the
     * numeric ids in the other message entry.
     */
    public class Video {
        private String videoImage;
        private String videoId;
        private String commentContent;
        public String getVideoImage() {
            return videoImage;
        }


        public void setVideoImage(String videoImage) {
            this.videoImage = videoImage;
        }


        public String getVideoId() {
            return videoId;
        }


        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }


        public String getCommentContent() {
            return commentContent;
        }


        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        private Video(String jsonData) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonData);
                // commentId and replyId are written to the outer entry. optInt gives 0 when a key
                // is absent, and a replyId of 0 marks a plain comment.
                commentId = jsonObject.optInt("commentId");
                replyId = jsonObject.optInt("replyId");
                videoImage = jsonObject.getString("videoImage");
                videoId = jsonObject.getString("videoId");
                // A replyId of 12 selects "replyContent" and a replyId of 0 selects
                // "commentContent"; either text is unescaped. A missing key of either name throws,
                // which skips the rest of the try block.
                if (replyId == 0) {
                    commentContent = StringUtils2.unescapeUnicode(jsonObject.getString("commentContent"));
                } else {
                    commentContent = StringUtils2.unescapeUnicode(jsonObject.getString("replyContent"));
                }
                user = new User(jsonObject.getString("userAvatar"), jsonObject.getString("userName"), jsonObject.getString("userId"));
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs whether or not parsing threw, so the content type is
                // "video" whenever the JSON string itself parsed. The user is set in that case
                // even if a video field was missing.
                sContentType = "video";
                if (jsonObject != null) {
                    try {
                        String userAvatar = jsonObject.getString("userAvatar");
                        String userName = jsonObject.getString("userName");
                        String userId = jsonObject.getString("userId");
                        user = new User(userAvatar, userName, userId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
        }
    }

    /**
     * Holds the article target and the text to display, all as strings.
     */
    public class Article {
        private String articleImage;
        private String articleType;
        private String articleId;
        private String articleContent;
        private String commentContent;
        public String getArticleImage() {
            return articleImage;
        }


        public void setArticleImage(String articleImage) {
            this.articleImage = articleImage;
        }


        public String getArticleType() {
            return articleType;
        }


        public void setArticleType(String articleType) {
            this.articleType = articleType;
        }


        public String getArticleId() {
            return articleId;
        }


        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }


        public String getArticleContent() {
            return articleContent;
        }


        public void setArticleContent(String articleContent) {
            this.articleContent = articleContent;
        }


        public String getCommentContent() {
            return commentContent;
        }


        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        Article(String jsonData)  {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonData);
                commentId = jsonObject.optInt("commentId");
                // The rule is the same as for videos: an absent or 0 replyId selects
                // "commentContent", and any other value selects "replyContent".
                replyId = jsonObject.optInt("replyId", 0);
                articleImage = jsonObject.getString("articleImage");
                articleType = jsonObject.getString("articleType");
                articleId = jsonObject.getString("articleId");
                articleContent = jsonObject.getString("articleContent");

                if (replyId == 0) {
                    commentContent = StringUtils2.unescapeUnicode(jsonObject.getString("commentContent"));
                } else {
                    commentContent = StringUtils2.unescapeUnicode(jsonObject.getString("replyContent"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // This copies articleType even if parsing stopped before that field was read, in
                // which case the content type becomes null.
                sContentType = articleType;
                // As in Video, the user is set whenever the JSON string parsed, even if an article
                // field was missing. If the string is not valid JSON, jsonObject stays null and
                // user is not set.
                if (jsonObject != null) {
                    try {
                        String userAvatar = jsonObject.getString("userAvatar");
                        String userName = jsonObject.getString("userName");
                        String userId = jsonObject.getString("userId");
                        user = new User(userAvatar, userName, userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
