/*
 * Builds every server endpoint URL as a base address plus a fixed path. Four base methods choose
 * between a user, article, video and general api host. Each returns https on API level 21 and
 * above and http below it. When testMode is set, all four return the same test address instead, on
 * every API level. Endpoint methods call their base on each invocation and cache nothing, so
 * changing testMode affects every URL built afterwards.
 */
package com.milavia.components.api;

import android.os.Build;

public class ApiUrls {

    // 切换到测试服务器。
    public static boolean testMode = false;

    /**
     * Build.VERSION.SDK_INT is compared with 21, so devices below API 21 get plain http for the
     * production host while newer ones get https; the test address is http on both branches.
     */
    public static String userBaseUrl() {
        if (Build.VERSION.SDK_INT < 21) {
            return testMode ? "http://test.qarvel.example:90/zento/" : "http://user.zento.example/";
        } else {
            return testMode ? "http://test.qarvel.example:90/zento/" : "https://user.zento.example/";
        }
    }

    /**
     * Same branch rule as userBaseUrl, differing only in the production host; the test address is
     * shared.
     */
    public static String articleBaseUrl() {
        if (Build.VERSION.SDK_INT < 21) {
            return testMode ? "http://test.qarvel.example:90/zento/" : "http://article.zento.example/";
        } else {
            return testMode ? "http://test.qarvel.example:90/zento/" : "https://article.zento.example/";
        }
    }

    /**
     * Same scheme selection as the other bases; in test mode the video, article, user and api
     * bases are identical.
     */
    public static String videoBaseUrl() {
        if (Build.VERSION.SDK_INT < 21) {
            return testMode ? "http://test.qarvel.example:90/zento/" : "http://video.zento.example/";
        } else {
            return testMode ? "http://test.qarvel.example:90/zento/" : "https://video.zento.example/";
        }
    }

    //系统接口
    public static String apiBaseUrl() {
        // Base for the system/ paths; in test mode only the leading path segments (system/,
        // video/, article/, user/) tell the services apart, since the host is shared.
        if (Build.VERSION.SDK_INT < 21) {
            return testMode ? "http://test.qarvel.example:90/zento/" : "http://api.zento.example/";
        } else {
            return testMode ? "http://test.qarvel.example:90/zento/" : "https://api.zento.example/";
        }
    }

    //首页，推荐。
    public static String forYouUrl() {
        // Like every endpoint here, recomputes the base on each call, so the scheme choice and
        // test switch are applied at the moment of use.
        return apiBaseUrl() + "system/v1/for-you";
    }

    //首页，视频频道。
    public static String videoHomeListUrl() {
        return videoBaseUrl() + "video/v1/home-list";
    }

    //首页，文章频道。
    public static String articleHomeListUrl() {
        return articleBaseUrl() + "article/v1/home-list";
    }

    //登录接口。
    public static String loginThirdUrl() {
        // The login, profile and feedback endpoints below all sit on the user host under user/v1/.
        return userBaseUrl() + "user/v1/login-third";
    }

    //我的用户信息
    public static String mineInfoUrl() {
        return userBaseUrl() + "user/v1/mine-info";
    }

    //我的，修改信息
    public static String editUserUrl() {
        return userBaseUrl() + "user/v1/edit";
    }

    //我的，意见反馈。
    public static String feedbackUrl() {
        return userBaseUrl() + "user/v1/feedback";
    }

    //他人主页。
    public static String otherInfoUrl() {
        return userBaseUrl() + "user/v1/other-info";
    }

    //我的，收藏列表。
    public static String mineCollectListUrl() {
        // The signed-in user's collect, post and like lists use the general api host under
        // system/v1/, not the user host that serves profile data.
        return apiBaseUrl() + "system/v1/mine-collect-list";
    }

    //我的，发帖列表。
    public static String minePostListUrl() {
        return apiBaseUrl() + "system/v1/mine-post-list";
    }

    //他人，发帖列表。
    public static String otherPostListUrl() {
        return apiBaseUrl() + "system/v1/other-post-list";
    }

    //我的，点赞列表。
    public static String mineLikeListUrl() {
        return apiBaseUrl() + "system/v1/mine-like-list";
    }

    //他们，点赞列表。
    public static String otherLikeListUrl() {
        return apiBaseUrl() + "system/v1/other-like-list";
    }

    //我的，关注列表。
    public static String mineFollowingsUrl() {
        // Follow relations, unlike the post and like lists above, are served from the user host.
        return userBaseUrl() + "user/v1/mine-followings";
    }

    //我的，被关注列表。
    public static String mineFollowersUrl() {
        return userBaseUrl() + "user/v1/mine-followers";
    }

    //他人，关注列表。
    public static String otherFollowingsUrl() {
        return userBaseUrl() + "user/v1/other-followings";
    }

    //他们，被关注列表。
    public static String otherFollowersUrl() {
        return userBaseUrl() + "user/v1/other-followers";
    }

    //添加关注。
    public static String followCreateUrl() {
        return userBaseUrl() + "user/v1/follow-create";
    }

    //取消关注。
    public static String followCancelUrl() {
        return userBaseUrl() + "user/v1/follow-cancel";
    }

    //视频类，评论列表。
    public static String videoCommentListUrl() {
        // Comment endpoints come in video and article pairs; each member uses its own content
        // host, so callers must pick the one matching the post type.
        return videoBaseUrl() + "video/v1/comment-list";
    }

    //文章类，评论列表。
    public static String articleCommentListUrl() {
        return articleBaseUrl() + "article/v1/comment-list";
    }

    //视频评论。
    public static String videoCommentCreateUrl() {
        return videoBaseUrl() + "video/v1/comment-create";
    }

    //文章评论
    public static String articleCommentCreateUrl() {
        return articleBaseUrl() + "article/v1/comment-create";
    }

    //获取上传token。
    public static String uploadTokenUrl() {
        // The upload token comes from the general api host, even though the posts it serves are
        // created on the video or article host.
        return apiBaseUrl() + "system/v1/upload-token";
    }

    //创建视频贴
    public static String videoCreateUrl() {
        return videoBaseUrl() + "video/v1/create";
    }

    //创建文章贴
    public static String articleCreateUrl() {
        return articleBaseUrl() + "article/v1/create";
    }

    //删除视频帖子
    public static String videoDeleteUrl() {
        return videoBaseUrl() + "video/v1/delete";
    }

    //删除文章帖子
    public static String articleDeleteUrl() {
        return articleBaseUrl() + "article/v1/delete";
    }

    //获取标签列表。
    public static String tagListUrl() {
        return apiBaseUrl() + "system/v1/tag-list";
    }

    //给文章帖子点赞
    public static String articleLikeCreateUrl() {
        // Likes are split by post type, each going to its content host, with create and cancel as
        // separate paths.
        return articleBaseUrl() + "article/v1/like-create";
    }

    //取消文章帖子点赞
    public static String articleLikeCancelUrl() {
        return articleBaseUrl() + "article/v1/like-cancel";
    }

    //给视频帖子点赞
    public static String videoLikeCreateUrl() {
        return videoBaseUrl() + "video/v1/like-create";
    }

    //取消视频帖子点赞
    public static String videoLikeCancelUrl() {
        return videoBaseUrl() + "video/v1/like-cancel";
    }


    //收藏视频贴。
    public static String videoCollectCreateUrl() {
        return videoBaseUrl() + "video/v1/collect-create";
    }

    //取消收藏视频贴。
    public static String videoCollectCancelUrl() {
        return videoBaseUrl() + "video/v1/collect-cancel";
    }

    //收藏帖子。
    public static String articleCollectCreateUrl() {
        return articleBaseUrl() + "article/v1/collect-create";
    }

    //取消收藏帖子。
    public static String articleCollectCancelUrl() {
        return articleBaseUrl() + "article/v1/collect-cancel";
    }

    //文章帖子详情接口。
    public static String articleInfoUrl() {
        return articleBaseUrl() + "article/v1/info";
    }

    //视频详情接口。
    public static String videoInfoUrl() {
        return videoBaseUrl() + "video/v1/info";
    }

    //朋友帖子列表。
    public static String friendsPostListUrl() {
        // Friends and topic feeds both use the system api host under system/v1/.
        return apiBaseUrl() + "system/v1/friends-post-list";
    }

    //话题帖子列表
    public static String topicPostListUrl() {
        return apiBaseUrl() + "system/v1/topic-post-list";
    }

    //推荐的用户列表。
    public static String recommendUrl() {
        return userBaseUrl() + "user/v1/recommend";
    }

    //消息内容。
    public static String messageInfoUrl() {
        // Message content, official messages, read-state reports and unread counts all share the
        // system api host.
        return apiBaseUrl() + "system/v1/message-info";
    }

    //官方消息。
    public static String officialMessageInfoUrl() {
        return apiBaseUrl() + "system/v1/official-message-info";
    }

    //通知服务器已读情况。
    public static String readMessageUrl() {
        return apiBaseUrl() + "system/v1/read-message";
    }

    //未读消息。
    public static String messageUnreadsUrl() {
        return apiBaseUrl() + "system/v1/message-unreads";
    }

    //已读帖子。
    public static String readPostsUrl() {
        return apiBaseUrl() + "/system/v1/read-posts";
    }

    //视频分享。
    public static String videoShareUrl() {
        return videoBaseUrl() + "/video/v1/share";
    }

    //文章分享。
    public static String articleShareUrl() {
        return articleBaseUrl() + "/article/v1/share";
    }

    //管理员登录。
    public static String loginAdminUrl() {
        // Admin login shares the user host and user/v1/ prefix with the ordinary third-party
        // login.
        return userBaseUrl() + "/user/v1/login-admin";
    }

    //举报类型
    public static String reportTypeUrl() {
        return apiBaseUrl() + "/system/v1/report-type";
    }

    //用户举报
    public static String userReportCreateUrl() {
        return userBaseUrl() + "/user/v1/report-create";
    }

    //视频举报
    public static String videoReportCreateUrl() {
        return videoBaseUrl() + "/video/v1/report-create";
    }

    //文章举报
    public static String articleReportCreateUrl() {
        return articleBaseUrl() + "/article/v1/report-create";
    }

    //上传fcm-token
    public static String fcmTokenUrl() {
        // The FCM token is posted to the user host, tying it to the user service rather than the
        // system api.
        return userBaseUrl() + "/user/v1/fcm-token";
    }

    //打开应用触发
    public static String appOpenTriggerUrl() {
        // App-open trigger and UGC log start are both reported to the system api host.
        return apiBaseUrl() + "/system/v1/app-open-trigger";
    }

    //视频播放时通知服务器
    public static String videoPlayUrl() {
        // Play and download notifications are per content type: video events go to the video host,
        // article downloads to the article host.
        return videoBaseUrl() + "/video/v1/play";
    }

    //视频下载时通知服务器
    public static String videoDownloadUrl() {
        return videoBaseUrl() + "/video/v1/download";
    }

    //文章下载时通知服务器
    public static String articleDownloadUrl() {
        return articleBaseUrl() + "/article/v1/download";
    }

    //话题Banner位
    public static String topicBannerListUrl() {
        // The three topic list endpoints are the only ones here under a v2 path segment; all other
        // endpoints use v1.
        return apiBaseUrl() + "/system/v2/topic-banner-list";
    }

    //话题推荐位
    public static String topicRecommendListUrl() {
        return apiBaseUrl() + "/system/v2/topic-rcmd-list";
    }

    //话题普通位
    public static String topicNormalListUrl() {
        return apiBaseUrl() + "/system/v2/topic-normal-list";
    }

    //UGC帖子列表
    public static String ugcPostListUrl() {
        return apiBaseUrl() + "/system/v1/ugc-post-list";
    }

    //视频分类列表
    public static String videoCategoryPostListUrl() {
        // Category post lists are split by content type and served by the video and article hosts.
        return videoBaseUrl() + "video/v1/category-post-list";
    }

    //文章分类列表
    public static String articleCategoryPostListUrl() {
        return articleBaseUrl() + "article/v1/category-post-list";
    }

    //UGC日志收集开始。
    public static String ugcLogStartUrl() {
        return apiBaseUrl() + "/system/v1/ugc-log-start";
    }

    //为你列表Url
    public static String forYouCacheUrl() {
        // Cached for-you list, distinct from the forYouUrl endpoint at system/v1/for-you.
        return apiBaseUrl() + "/system/v1/for-you-cache";
    }

    //视频回复列表。
    public static String videoReplyListUrl() {
        // Replies form a second level under comments, again paired by content host for listing and
        // creating.
        return videoBaseUrl() + "/video/v1/reply-list";
    }

    //文章回复列表。
    public static String articleReplyListUrl() {
        return articleBaseUrl() + "/article/v1/reply-list";
    }

    //视频回复。
    public static String videoReplyCreateUrl() {
        return videoBaseUrl() + "/video/v1/reply-create";
    }

    //文章回复
    public static String articleReplyCreateUrl() {
        return articleBaseUrl() + "/article/v1/reply-create";
    }

    //赞文章评论。
    public static String articleCommentLikeUrl() {
        // Liking and unliking comments uses separate like and notlike paths rather than the
        // create/cancel naming used for post likes.
        return articleBaseUrl() + "/article/v1/comment-like";
    }

    //取消赞文章评论。
    public static String articleCommentNotlikeUrl() {
        return articleBaseUrl() + "/article/v1/comment-notlike";
    }

    //赞视频评论。
    public static String videoCommentLikeUrl() {
        return videoBaseUrl() + "/video/v1/comment-like";
    }

    //取消赞视频的评论。
    public static String videoCommentNotlikeUrl() {
        return videoBaseUrl() + "/video/v1/comment-notlike";
    }

    //赞文章回复。
    public static String articleReplyLikeUrl() {
        // Reply likes follow the same like/notlike naming as comment likes, per content host.
        return articleBaseUrl() + "/article/v1/reply-like";
    }

    //取消文章回复的赞。
    public static String articleReplyNotlikeUrl() {
        return articleBaseUrl() + "/article/v1/reply-notlike";
    }

    //视频回复赞。
    public static String videoReplyLikeUrl() {
        return videoBaseUrl() + "/video/v1/reply-like";
    }

    //取消视频回复赞。
    public static String videoReplyNotlikeUrl() {
        return videoBaseUrl() + "/video/v1/reply-notlike";
    }

    //删除文章的回复
    public static String articleReplyCancelUrl() {
        // Deleting a comment or reply uses a cancel path on the host of the post's content type.
        return articleBaseUrl() + "/article/v1/reply-cancel";
    }

    //删除文章的评论
    public static String articleCommentCancelUrl() {
        return articleBaseUrl() + "/article/v1/comment-cancel";
    }

    //删除视频的回复
    public static String videoReplyCancelUrl() {
        return videoBaseUrl() + "/video/v1/reply-cancel";
    }

    //删除视频的评论
    public static String videoCommentCancelUrl() {
        // Pairs with videoCommentCreateUrl: same host, with create replaced by cancel.
        return videoBaseUrl() + "/video/v1/comment-cancel";
    }
}
