/*
 * Builds and sends requests to the app's backend through static helpers. Each helper creates a
 * fresh RequestParams and, in all but postComment, turns on its log and retry flags. It packs its
 * arguments into an Android ContentValues map under server key names, picks an endpoint from
 * ApiUrls, and hands map and ItemNotifier to getWithSign for reads or postWithCommonParams for
 * writes; fetchUrl alone uses a plain get. No state is kept between calls, so helpers can be
 * called in any order, and results reach the caller only through the ItemNotifier passed in. Many
 * helpers branch on an int content type, where 1 selects a video endpoint.
 */
package com.milavia.components.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.RequestParams;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.StringUtils2;

/**
 * Holds only static methods and no fields, so every call is independent of the others and needs no
 * instance.
 */
public class ServerApi {

    /**
     * Replaces each literal '+' with %2B, so "a+b" becomes "a%2Bb". When
     * StringUtils2.isBlankOrNull reports the input blank or null, it is returned untouched.
     * submitFeedback uses it so that a plus sign in user text goes out as %2B rather than as a raw
     * '+'.
     */
    public static String encodePlus(String content) {
        if (!StringUtils2.isBlankOrNull(content))
        {
            // String.replace swaps every occurrence, not just the first, and returns a new string;
            // the caller's string is not modified.
            content = content.replace("+", "%2B");
        }
        return content;
    }

    /**
     * Issues a plain GET to an arbitrary url instead of an ApiUrls endpoint. No ContentValues are
     * built, so any parameters must already be in the url. The trailing true is passed through to
     * RequestParams.get, which defines its meaning.
     */
    public static void fetchUrl(Context context, String url, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        params.get(context, url, notifier, true);
    }
    /**
     * loginToken and loginType are always sent. loginSecret is added only when
     * StringUtils2.isBlankOrNull rejects the secret, so a caller without a secret can pass null or
     * "" and the key is left out of the body entirely.
     */
    public static void loginWithToken(Context context, String type, String token, String secret, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setRetryEnabled(true);
        params.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("loginToken", token);
        contentValues.put("loginType", type);
        if (!StringUtils2.isBlankOrNull(secret))
            contentValues.put("loginSecret", secret);
        params.postWithCommonParams(context, ApiUrls.loginThirdUrl(), contentValues, notifier);
    }

    /**
     * Chooses the endpoint by userid. A non-empty id adds otherUserId and requests otherInfoUrl;
     * null or "" (TextUtils.isEmpty) requests mineInfoUrl with an empty map. The same
     * empty-means-mine rule is used by getUserVideoList, getUserLikeList and getFollowList.
     */
    public static void getUserInfo(Context context, String userid, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setRetryEnabled(true);
        rp.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(userid)) {
            contentValues.put("otherUserId", userid);
            rp.getWithSign(context, ApiUrls.otherInfoUrl(), contentValues, notifier);
        } else {
            rp.getWithSign(context, ApiUrls.mineInfoUrl(), contentValues, notifier);
        }
    }

    /**
     * userName, userDesc and userSex are always put, even when null, since ContentValues keeps a
     * null String as a null entry. userAvatar is added only when profile is not blank, so an empty
     * profile keeps that key out of the request.
     */
    public static void updateUserInfo(Context context, String uname, String udesc, String usex, String profile, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setRetryEnabled(true);
        rp.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("userName", uname);
        contentValues.put("userDesc", udesc);
        if (!StringUtils2.isBlankOrNull(profile))
            contentValues.put("userAvatar", profile);
        contentValues.put("userSex", usex);
        rp.postWithCommonParams(context, ApiUrls.editUserUrl(), contentValues, notifier);
    }

    /**
     * The email argument becomes the feedback body under "content" and is passed through
     * encodePlus, so every '+' goes out as %2B. phone is sent raw as "contact", so a '+' in it,
     * such as an international prefix, is not encoded.
     */
    public static void submitFeedback(Context context, String email, String phone, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", encodePlus(email));
        contentValues.put("contact", phone);
        rp.postWithCommonParams(context, ApiUrls.feedbackUrl(), contentValues, notifier);
    }

    /**
     * Pages a user's posts. num carries pageCount and page carries pageIndex, so pageIndex 2 and
     * pageCount 20 send page=2 and num=20, with mark alongside. A non-empty userid adds
     * otherUserId and targets otherPostListUrl; an empty or null one targets minePostListUrl
     * without that key.
     */
    public static void getUserVideoList(Context context, String userid, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        // The flags are set after the map is filled; nothing is sent until getWithSign, so this
        // order has no effect on the request.
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        if (!TextUtils.isEmpty(userid)) {
            contentValues.put("otherUserId", userid);
            rp.getWithSign(context, ApiUrls.otherPostListUrl(), contentValues, notifier);
        } else {
            rp.getWithSign(context, ApiUrls.minePostListUrl(), contentValues, notifier);
        }
    }

    /**
     * Pages mineCollectListUrl with the same page, num and mark triple as the other list helpers;
     * no user id is sent.
     */
    public static void getVideoList(Context context, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        rp.getWithSign(context, ApiUrls.mineCollectListUrl(), contentValues, notifier);

    }

    /**
     * Same parameter set as getVideoList; only the endpoint, videoHomeListUrl, differs.
     */
    public static void getVideoHomeList(Context context, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("page", pageIndex);
        contentValues.put("num", pageCount);
        contentValues.put("mark", mark);

        rp.getWithSign(context, ApiUrls.videoHomeListUrl(), contentValues, notifier);

    }

    /**
     * Same shape as getUserVideoList, but the endpoint is otherLikeListUrl when userid is
     * non-empty and mineLikeListUrl otherwise.
     */
    public static void getUserLikeList(Context context, String userid, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        if (!TextUtils.isEmpty(userid)) {
            contentValues.put("otherUserId", userid);
            rp.getWithSign(context, ApiUrls.otherLikeListUrl(), contentValues, notifier);
        } else {
            rp.getWithSign(context, ApiUrls.mineLikeListUrl(), contentValues, notifier);
        }
    }

    /**
     * Posts videoId to the endpoint returned by ApiUrls.videoDeleteUrl(), and the outcome arrives
     * via notifier. The int id is stored as an Integer value, whereas the report helpers below
     * store ids as strings.
     */
    public static void getVideoDetail(Context context, int videoID, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();

        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        contentValues.put("videoId", videoID);
        rp.postWithCommonParams(context, ApiUrls.videoDeleteUrl(), contentValues, notifier);
    }

    /**
     * Posts articleId to the endpoint returned by ApiUrls.articleDeleteUrl(), built the same way
     * as getVideoDetail.
     */
    public static void getArticleDetail(Context context, int articleID, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();

        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        contentValues.put("articleId", articleID);
        rp.postWithCommonParams(context, ApiUrls.articleDeleteUrl(), contentValues, notifier);

    }


    /**
     * Picks one of four endpoints from two inputs. actionName equal to "followings" selects the
     * followings lists, and any other value the followers lists. Within each, a non-empty
     * otherUserId adds that key and picks the other-user variant, and empty or null picks the mine
     * variant. For example, "followers" with otherUserId "" requests mineFollowersUrl. equals is
     * called on actionName, so null throws NullPointerException before anything is sent.
     */
    public static void getFollowList(Context context, int pageIndex, int pageCount, String otherUserId, String mark, String actionName, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setRetryEnabled(true);
        params.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        if (actionName.equals("followings")) {
            if (!TextUtils.isEmpty(otherUserId)) {
                contentValues.put("otherUserId", otherUserId);
                params.getWithSign(context, ApiUrls.otherFollowingsUrl(), contentValues, notifier);
            } else {
                params.getWithSign(context, ApiUrls.mineFollowingsUrl(), contentValues, notifier);
            }
        } else {
            if (!TextUtils.isEmpty(otherUserId)) {
                contentValues.put("otherUserId", otherUserId);
                params.getWithSign(context, ApiUrls.otherFollowersUrl(), contentValues, notifier);
            } else {
                params.getWithSign(context, ApiUrls.mineFollowersUrl(), contentValues, notifier);
            }
        }

    }

    public static void followUser(Context context, String toUser, int followType, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setRetryEnabled(true);
        params.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("toUserId", toUser);
        // Only 0 means create; 1, -1 or any other value posts toUserId to followCancelUrl. The key
        // is the same for both, so only the endpoint changes.
        if (followType == 0) {
            params.postWithCommonParams(context, ApiUrls.followCreateUrl(), contentValues, notifier);
        } else
            params.postWithCommonParams(context, ApiUrls.followCancelUrl(), contentValues, notifier);

    }


    /**
     * Pages the comments of one video or article. commentId and replyId use -1 as "not given":
     * each is put only when it differs from -1, so passing -1 for both sends just page, num, mark
     * and the content id.
     */
    public static void getCommentList(Context context, Integer contentType, int pageIndex, int pageCount, String mark, long contentID, int commentId, int replyId, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("page", pageIndex);
        contentValues.put("num", pageCount);
        contentValues.put("mark", mark);
        if (commentId != -1)
            contentValues.put("commentId", commentId);
        if (replyId != -1)
            contentValues.put("replyId", replyId);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        // contentType is a boxed Integer and is unboxed for this comparison, so null throws
        // NullPointerException. The value 1 sends contentID as videoId; any other value sends it
        // as articleId to the article endpoint.
        if (1 == contentType) {
            contentValues.put("videoId", contentID);
            params.getWithSign(context, ApiUrls.videoCommentListUrl(), contentValues, notifier);
        } else {
            contentValues.put("articleId", contentID);
            params.getWithSign(context, ApiUrls.articleCommentListUrl(), contentValues, notifier);
        }
    }

    /**
     * Posts commentString as content, using 1 for the video endpoint and any other contentType for
     * the article endpoint, as in getCommentList. No log or retry flag is set here, so
     * RequestParams uses whatever defaults it has.
     */
    public static void postComment(Context context, Integer contentType, long contentID, String commentString, ItemNotifier notifier) {
        RequestParams params = new RequestParams();

        ContentValues contentValues = new ContentValues();
        contentValues.put("content", commentString);
        if (1 == contentType) {
            contentValues.put("videoId", contentID);
            params.postWithCommonParams(context, ApiUrls.videoCommentCreateUrl(), contentValues, notifier);
        } else {
            contentValues.put("articleId", contentID);
            params.postWithCommonParams(context, ApiUrls.articleCommentCreateUrl(), contentValues, notifier);
        }

    }

    /**
     * Sends fileType together with width and height as Integer values to uploadTokenUrl; a 1080 by
     * 1920 file goes out as fileWidth=1080 and fileHeight=1920.
     */
    public static void submitFileInfo(Context context, String filetype, int width, int height, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setRetryEnabled(true);
        rp.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("fileType", filetype);
        contentValues.put("fileWidth", width);
        contentValues.put("fileHeight", height);
        rp.postWithCommonParams(context, ApiUrls.uploadTokenUrl(), contentValues, notifier);
    }

    /**
     * Argument names and keys differ: videoUrl is sent as qiniuKey and videoTitle as videoDesc,
     * and only videoTag keeps its name. Renaming either side must keep these key strings.
     */
    public static void submitVideo(Context context, String videoUrl, String videoTitle, String videoTag, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setRetryEnabled(true);
        rp.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("qiniuKey", videoUrl);
        contentValues.put("videoDesc", videoTitle);
        contentValues.put("videoTag", videoTag);
        rp.postWithCommonParams(context, ApiUrls.videoCreateUrl(), contentValues, notifier);

    }

    /**
     * imageUrls is sent as one string under qiniuKeys, so any joining of several values is up to
     * the caller. The other four arguments map one to one onto article keys and are sent even when
     * null.
     */
    public static void submitArticle(Context context, String imageUrls, String articleType, String articleTitle, String articleContent, String articleTag, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setRetryEnabled(true);
        rp.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("qiniuKeys", imageUrls);
        contentValues.put("articleType", articleType);
        contentValues.put("articleTitle", articleTitle);
        contentValues.put("articleContent", articleContent);
        contentValues.put("articleTag", articleTag);
        rp.postWithCommonParams(context, ApiUrls.articleCreateUrl(), contentValues, notifier);
    }

    /**
     * Sends type as the only parameter in a signed GET of tagListUrl.
     */
    public static void getTypeList(Context context, String type, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setRetryEnabled(true);
        rp.setLogEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);

        rp.getWithSign(context, ApiUrls.tagListUrl(), contentValues, notifier);

    }

    /**
     * Performs a paged signed GET of forYouUrl. The rate string is sent under network_rate
     * alongside the usual page, num and mark keys.
     */
    public static void reportNetworkRate(Context context, int pageIndex, int pageCount, String mark, String rate, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues values = new ContentValues();
        values.put("page", pageIndex);
        values.put("num", pageCount);
        values.put("mark", mark);
        values.put("network_rate", rate);
        params.getWithSign(context, ApiUrls.forYouUrl(), values, notifier);
    }

    /**
     * Pages topicNormalListUrl with num and page only; no mark is sent.
     */
    public static void getHotList(Context context, int page, int count, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues values = new ContentValues();
        values.put("num", count);
        values.put("page", page);
        params.getWithSign(context, ApiUrls.topicNormalListUrl(), values, notifier);
    }

    /**
     * Pages ugcPostListUrl filtered by type, with page, num and mark. getSearchResults hits the
     * same endpoint without type.
     */
    public static void getTypedList(Context context, String type, int page, int count, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("page", page);
        values.put("num", count);
        values.put("mark", mark);
        params.getWithSign(context, ApiUrls.ugcPostListUrl(), values, notifier);
    }

    /**
     * targetType 1 sends contentId as videoId to videoInfoUrl, and 2 or 3 send it as articleId to
     * articleInfoUrl. Any other value matches neither branch, so no request is made and notifier
     * is never passed on.
     */
    public static void getContentInfo(Context context, int targetType, String contentId, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues values = new ContentValues();
        if (1 == targetType) {
            values.put("videoId", contentId);
            params.getWithSign(context, ApiUrls.videoInfoUrl(), values, notifier);
        } else if (2 == targetType
                || 3 == targetType) {
            values.put("articleId", contentId);
            params.getWithSign(context, ApiUrls.articleInfoUrl(), values, notifier);
        }
    }

    /**
     * targetType picks key and endpoint family (1 for video; 2 or 3 for article), and likeState 1
     * picks create while any other value picks cancel. For example, targetType 3 with likeState 0
     * posts articleId to articleLikeCancelUrl. A targetType outside 1 to 3 sends nothing.
     */
    public static void setLikeState(Context context, int targetType, long targetId, int likeState, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues values = new ContentValues();
        if (1 == targetType) {
            values.put("videoId", targetId);
            if (likeState == 1)
                params.postWithCommonParams(context, ApiUrls.videoLikeCreateUrl(), values, notifier);
            else
                params.postWithCommonParams(context, ApiUrls.videoLikeCancelUrl(), values, notifier);
        } else if (2 == targetType
                || 3 == targetType) {
            values.put("articleId", targetId);
            if (likeState == 1)
                params.postWithCommonParams(context, ApiUrls.articleLikeCreateUrl(), values, notifier);
            else
                params.postWithCommonParams(context, ApiUrls.articleLikeCancelUrl(), values, notifier);
        }
    }

    /**
     * Same branching as setLikeState over the collect endpoints. likeState 1 selects the
     * collect-create endpoint, and any other value the collect-cancel one.
     */
    public static void setCollectState(Context context, int targetType, long targetId, int likeState, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues values = new ContentValues();
        if (1 == targetType) {
            values.put("videoId", targetId);
            if (likeState == 1)
                params.postWithCommonParams(context, ApiUrls.videoCollectCreateUrl(), values, notifier);
            else
                params.postWithCommonParams(context, ApiUrls.videoCollectCancelUrl(), values, notifier);
        } else if (2 == targetType
                || 3 == targetType) {
            values.put("articleId", targetId);
            if (likeState == 1)
                params.postWithCommonParams(context, ApiUrls.articleCollectCreateUrl(), values, notifier);
            else
                params.postWithCommonParams(context, ApiUrls.articleCollectCancelUrl(), values, notifier);
        }
    }

    /**
     * Pages friendsPostListUrl with num, page and mark.
     */
    public static void getRecordList(Context context, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        rp.getWithSign(context, ApiUrls.friendsPostListUrl(), contentValues, notifier);
    }

    /**
     * Pages recommendUrl with num, page and mark; unlike pullTopicPosts, no topicId is sent.
     */
    public static void getTopicPosts(Context context, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        params.getWithSign(context, ApiUrls.recommendUrl(), contentValues, notifier);
    }

    /**
     * Adds topicId to the usual num, page and mark and pages topicPostListUrl. The index, count
     * and topic id are logged through AppState.logBase before the request is sent.
     */
    public static void pullTopicPosts(Context context, int topicId, int pageIndex, int pageCount, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        contentValues.put("mark", mark);
        contentValues.put("topicId", topicId);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        AppState.logBase("pullTopicPostFromServer pageindex = " + pageIndex + " ; pagecount = " + pageCount + " ; topicId = " + topicId);
        params.getWithSign(context, ApiUrls.topicPostListUrl(), contentValues, notifier);
    }

    /**
     * The key mapping differs from the other list helpers: pageIndex goes under num and the long
     * pageTime under page. For pageIndex 20 and pageTime 500, the request carries num=20 and
     * page=500.
     */
    public static void getFeedPage(Context context, int pageIndex, long pageTime, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageIndex);
        contentValues.put("page", pageTime);
        contentValues.put("mark", mark);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        params.getWithSign(context, ApiUrls.messageInfoUrl(), contentValues, notifier);
    }

    /**
     * Uses the same num and page mapping as getFeedPage, but requests officialMessageInfoUrl.
     */
    public static void getFollowFeed(Context context, int pageIndex, long pageTime, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageIndex);
        contentValues.put("page", pageTime);
        contentValues.put("mark", mark);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        params.getWithSign(context, ApiUrls.officialMessageInfoUrl(), contentValues, notifier);
    }

    /**
     * Posts readInfo as a single string under msgIds to readMessageUrl; its internal format is set
     * by the caller and read by the server.
     */
    public static void deleteMessages(Context context, String readInfo, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgIds", readInfo);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        params.postWithCommonParams(context, ApiUrls.readMessageUrl(), contentValues, notifier);
    }

    /**
     * Sends a signed GET of messageUnreadsUrl with an empty map, so no parameters of its own are
     * added.
     */
    public static void getNotifications(Context context, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        rp.getWithSign(context, ApiUrls.messageUnreadsUrl(), contentValues, notifier);

    }

    /**
     * The type argument is sent under videoIds and ids under articleIds, both to readPostsUrl, so
     * callers pass the video id string first and the article id string second.
     */
    public static void removeContent(Context context, String type, String ids, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("videoIds", type);
        contentValues.put("articleIds", ids);
        rp.postWithCommonParams(context, ApiUrls.readPostsUrl(), contentValues, notifier);
    }

    /**
     * Only a pageName equal to "video" posts the id as videoId to videoShareUrl. Because the
     * literal is the receiver of equals, a null pageName does not throw; it takes the article
     * branch with articleShareUrl, like any other value.
     */
    public static void viewContent(Context context, long articleId, String pageName, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        if ("video".equals(pageName)) {
            contentValues.put("videoId", articleId);
            rp.postWithCommonParams(context, ApiUrls.videoShareUrl(), contentValues, notifier);
        } else {
            contentValues.put("articleId", articleId);
            rp.postWithCommonParams(context, ApiUrls.articleShareUrl(), contentValues, notifier);
        }
    }

    /**
     * Posts username and password as plain map entries to loginAdminUrl; no hashing or encoding is
     * applied here.
     */
    public static void registerUser(Context context, String userName, String userPass, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("username", userName);
        contentValues.put("password", userPass);
        rp.postWithCommonParams(context, ApiUrls.loginAdminUrl(), contentValues, notifier);
    }

    /**
     * Sends a signed GET with no parameters to reportTypeUrl and returns the result through
     * notifier; nothing local is cleared in this method.
     */
    public static void logoutUser(Context context, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);

        rp.getWithSign(context, ApiUrls.reportTypeUrl(), contentValues, notifier);
    }

    /**
     * typeId (rid) and content are put before the branch, so both endpoints receive them.
     * targetType 1 adds vid as videoId for videoReportCreateUrl; any other value adds it as
     * articleId for articleReportCreateUrl.
     */
    public static void sendMessage(Context context, int targetType, long vid, int rid, String content, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("typeId", rid);
        contentValues.put("content", content);
        if (targetType == 1) {
            contentValues.put("videoId", vid);
            rp.postWithCommonParams(context, ApiUrls.videoReportCreateUrl(), contentValues, notifier);
        } else {
            contentValues.put("articleId", vid);
            rp.postWithCommonParams(context, ApiUrls.articleReportCreateUrl(), contentValues, notifier);
        }

    }

    /**
     * Posts typeId, content and toUserId to userReportCreateUrl; there is no type branch here.
     */
    public static void sendPrivateMessage(Context context, String touserId, int rid, String content, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("typeId", rid);
        contentValues.put("content", content);
        contentValues.put("toUserId", touserId);
        rp.postWithCommonParams(context, ApiUrls.userReportCreateUrl(), contentValues, notifier);
    }

    /**
     * Posts the token under the key fcmId to fcmTokenUrl.
     */
    public static void registerPushToken(Context context, String token, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("fcmId", token);
        rp.postWithCommonParams(context, ApiUrls.fcmTokenUrl(), contentValues, notifier);
    }

    /**
     * Posts an empty map to appOpenTriggerUrl and logs the outcome. A null notifier is replaced by
     * a new ItemNotifier, so callers may pass null; otherwise the caller's notifier gets this
     * logging listener through setListener. Success means a non-null response whose code is 1000;
     * a null response or any other code logs failure with the response JSON or the text "null".
     */
    public static void reportUserInfoUpdate(Context context, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        if (notifier == null)
            notifier = new ItemNotifier();
        notifier.setListener(new ItemNotifier.Listener() {
            @Override
            public void onChanged(ItemNotifier value, ApiResponse response) {
                super.onChanged(value, response);
                // Defaulting to 0 avoids calling getCode on a null response. The null check on the
                // next line then sends that case to the failure log.
                int responseCode = response != null ? response.getCode() : 0;
                if (response != null && responseCode == 1000) {
                    Log.e("reportToServer", "success reportUpdateInfoToServer  ");
                } else {
                    Log.e("reportToServer", "fail reportUpdateInfoToServer ; json = " + (response != null ? response.toJson() : "null"));
                }
            }
        });
        // The start line is logged after postWithCommonParams returns; whether the listener has
        // already run by then depends on RequestParams.
        rp.postWithCommonParams(context, ApiUrls.appOpenTriggerUrl(), contentValues, notifier);
        Log.e("reportToServer", "start reportUpdateInfoToServer  ");
    }

    /**
     * Same notifier and listener pattern as reportUserInfoUpdate, aimed at videoPlayUrl. videoId
     * is sent as its decimal string, so 42 goes out as "42". videoId is final because the
     * anonymous listener captures it for its log lines.
     */
    public static void reportVideoPlay(Context context, final long videoId, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("videoId", String.valueOf(videoId));
        if (notifier == null)
            notifier = new ItemNotifier();
        notifier.setListener(new ItemNotifier.Listener() {
            @Override
            public void onChanged(ItemNotifier value, ApiResponse response) {
                super.onChanged(value, response);
                int responseCode = response != null ? response.getCode() : 0;
                if (response != null && responseCode == 1000) {
                    Log.e("reportToServer", "success reportVideoPlay videoId =" + videoId);
                } else {
                    Log.e("reportToServer", "fail reportVideoPlay videoId=" + videoId + " ; json = " + (response != null ? response.toJson() : "null"));
                }
            }
        });
        rp.postWithCommonParams(context, ApiUrls.videoPlayUrl(), contentValues, notifier);
        Log.e("reportToServer", "start reportVideoPlay videoId =" + videoId);
    }

    /**
     * Same pattern for videoDownloadUrl. The captured videoId appears in each log line, so a
     * logged outcome can be matched to its request.
     */
    public static void reportVideoDownload(Context context, final long videoId, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("videoId", String.valueOf(videoId));
        if (notifier == null)
            notifier = new ItemNotifier();
        notifier.setListener(new ItemNotifier.Listener() {
            @Override
            public void onChanged(ItemNotifier value, ApiResponse response) {
                super.onChanged(value, response);
                int responseCode = response != null ? response.getCode() : 0;
                if (response != null && responseCode == 1000) {
                    Log.e("reportToServer", "success reportVideoPlay videoId =" + videoId);
                } else {
                    Log.e("reportToServer", "fail reportVideoPlay videoId =" + videoId + " ; json = " + (response != null ? response.toJson() : "null"));
                }
            }
        });
        rp.postWithCommonParams(context, ApiUrls.videoDownloadUrl(), contentValues, notifier);
        Log.e("reportToServer", "start reportVideoDownload videoId =" + videoId);
    }

    /**
     * Same pattern for articleDownloadUrl, sending articleId as a decimal string and logging it in
     * each outcome line.
     */
    public static void reportArticleDownload(Context context, final long articleId, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        ContentValues contentValues = new ContentValues();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        contentValues.put("articleId", String.valueOf(articleId));
        if (notifier == null)
            notifier = new ItemNotifier();
        notifier.setListener(new ItemNotifier.Listener() {
            @Override
            public void onChanged(ItemNotifier value, ApiResponse response) {
                super.onChanged(value, response);
                int responseCode = response != null ? response.getCode() : 0;
                if (response != null && responseCode == 1000) {
                    Log.e("reportToServer", "success reportArticleDownload articleId =" + articleId);
                } else {
                    Log.e("reportToServer", "fail reportArticleDownload articleId =" + articleId + " ; json = " + (response != null ? response.toJson() : "null"));
                }
            }
        });
        rp.postWithCommonParams(context, ApiUrls.articleDownloadUrl(), contentValues, notifier);
        Log.e("reportToServer", "start reportArticleDownload articleId =" + articleId);
    }

    /**
     * Sends count under num as the only parameter in a signed GET of topicBannerListUrl; no page
     * or mark is sent.
     */
    public static void getUnreadCount(Context context, int count, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", count);
        rp.getWithSign(context, ApiUrls.topicBannerListUrl(), contentValues, notifier);
    }

    /**
     * Pages topicRecommendListUrl with num and page and no mark.
     */
    public static void getRankList(Context context, int pageIndex, int pageCount, ItemNotifier notifier) {
        RequestParams rp = new RequestParams();
        rp.setLogEnabled(true);
        rp.setRetryEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", pageCount);
        contentValues.put("page", pageIndex);
        rp.getWithSign(context, ApiUrls.topicRecommendListUrl(), contentValues, notifier);
    }

    /**
     * keyW is sent under mark rather than a separate keyword key. With no type key, this request
     * to ugcPostListUrl differs from getTypedList only by that omission.
     */
    public static void getSearchResults(Context context, int pageIndex, int pageCount, String keyW, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        ContentValues values = new ContentValues();
        values.put("page", pageIndex);
        values.put("num", pageCount);
        values.put("mark", keyW);
        params.getWithSign(context, ApiUrls.ugcPostListUrl(), values, notifier);

    }

    /**
     * Sends a signed GET of videoCategoryPostListUrl with the video id as a decimal string plus
     * mark; no paging keys are sent.
     */
    public static void getVideoMarks(Context context, long contentID, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        ContentValues contentValues = new ContentValues();
        contentValues.put("videoId", String.valueOf(contentID));
        contentValues.put("mark", mark);

        params.getWithSign(context, ApiUrls.videoCategoryPostListUrl(), contentValues, notifier);
    }

    /**
     * Mirrors getVideoMarks for articles, sending articleId as a string to
     * articleCategoryPostListUrl.
     */
    public static void getArticleMarks(Context context, long contentID, String mark, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        ContentValues contentValues = new ContentValues();
        contentValues.put("articleId", String.valueOf(contentID));
        contentValues.put("mark", mark);

        params.getWithSign(context, ApiUrls.articleCategoryPostListUrl(), contentValues, notifier);
    }

    /**
     * Sends a signed GET of ugcLogStartUrl with an empty map.
     */
    public static void getBanners(Context context, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        ContentValues contentValues = new ContentValues();

        params.getWithSign(context, ApiUrls.ugcLogStartUrl(), contentValues, notifier);
    }

    /**
     * Sends a signed GET of forYouCacheUrl with an empty map.
     */
    public static void getConfig(Context context, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        ContentValues contentValues = new ContentValues();

        params.getWithSign(context, ApiUrls.forYouCacheUrl(), contentValues, notifier);
    }

    /**
     * Pages the replies to commentId. The key is commentId for both content types; only the
     * endpoint changes, with 1 selecting videoReplyListUrl and any other value
     * articleReplyListUrl.
     */
    public static void getCommentReplies(Context context, int contentType, int currentPage, int pageSize, long commentId, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        ContentValues contentValues = new ContentValues();
        contentValues.put("page", currentPage);
        contentValues.put("num", pageSize);
        contentValues.put("commentId", commentId);
        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        if (1 == contentType) {
            params.getWithSign(context, ApiUrls.videoReplyListUrl(), contentValues, notifier);
        } else {
            params.getWithSign(context, ApiUrls.articleReplyListUrl(), contentValues, notifier);
        }
    }

    /**
     * Posts content, refUserId (touserId) and commentId. contentType 1 selects
     * videoReplyCreateUrl, and any other value articleReplyCreateUrl.
     */
    public static void postReplyToComment(Context context, int contentType, String replyString, int touserId, int commentId, ItemNotifier notifier) {
        RequestParams params = new RequestParams();

        ContentValues contentValues = new ContentValues();
        contentValues.put("content", replyString);
        contentValues.put("refUserId", touserId);
        contentValues.put("commentId", commentId);

        params.setLogEnabled(true);
        params.setRetryEnabled(true);
        if (1 == contentType) {
            params.postWithCommonParams(context, ApiUrls.videoReplyCreateUrl(), contentValues, notifier);
        } else {
            params.postWithCommonParams(context, ApiUrls.articleReplyCreateUrl(), contentValues, notifier);
        }
    }

    /**
     * Three flags select one of eight endpoints. isComment 1 sends the id as commentId to a
     * comment endpoint, and any other value sends it as replyId to a reply endpoint. likeState 1
     * picks like and anything else notlike; contentType 1 picks video and anything else article.
     * For example, isComment 0, likeState 1, contentType 2 and commentId 7 post replyId=7 to
     * articleReplyLikeUrl.
     */
    public static void updateCommentLike(Context context, int contentType, int likeState, int isComment, int commentId, ItemNotifier notifier) {
        RequestParams params = new RequestParams();

        ContentValues contentValues = new ContentValues();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        if (isComment == 1) {
            contentValues.put("commentId", commentId);
            if (likeState == 1) {
                if (1 == contentType) {
                    params.postWithCommonParams(context, ApiUrls.videoCommentLikeUrl(), contentValues, notifier);
                } else {
                    params.postWithCommonParams(context, ApiUrls.articleCommentLikeUrl(), contentValues, notifier);
                }
            } else {
                if (1 == contentType) {
                    params.postWithCommonParams(context, ApiUrls.videoCommentNotlikeUrl(), contentValues, notifier);
                } else {
                    params.postWithCommonParams(context, ApiUrls.articleCommentNotlikeUrl(), contentValues, notifier);
                }
            }
        } else {
            contentValues.put("replyId", commentId);
            if (likeState == 1) {
                if (1 == contentType) {
                    params.postWithCommonParams(context, ApiUrls.videoReplyLikeUrl(), contentValues, notifier);
                } else {
                    params.postWithCommonParams(context, ApiUrls.articleReplyLikeUrl(), contentValues, notifier);
                }
            } else {
                if (1 == contentType) {
                    params.postWithCommonParams(context, ApiUrls.videoReplyNotlikeUrl(), contentValues, notifier);
                } else {
                    params.postWithCommonParams(context, ApiUrls.articleReplyNotlikeUrl(), contentValues, notifier);
                }
            }
        }
    }

    /**
     * Here likeState picks the key and endpoint family. 1 sends replyId under commentId to
     * videoCommentCancelUrl or articleCommentCancelUrl; any other value sends it under replyId to
     * videoReplyCancelUrl or articleReplyCancelUrl. contentType 1 selects video. For example,
     * likeState 0, contentType 1 and replyId 5 post replyId=5 to videoReplyCancelUrl.
     */
    public static void updateReplyLike(Context context, int contentType, int likeState, int replyId, ItemNotifier notifier) {
        RequestParams params = new RequestParams();
        params.setLogEnabled(true);
        params.setRetryEnabled(true);

        ContentValues contentValues = new ContentValues();
        if (likeState == 1) {
            contentValues.put("commentId", replyId);
            if (1 == contentType) {
                params.postWithCommonParams(context, ApiUrls.videoCommentCancelUrl(), contentValues, notifier);
            } else {
                params.postWithCommonParams(context, ApiUrls.articleCommentCancelUrl(), contentValues, notifier);
            }
        } else {
            contentValues.put("replyId", replyId);
            if (1 == contentType) {
                params.postWithCommonParams(context, ApiUrls.videoReplyCancelUrl(), contentValues, notifier);
            } else {
                params.postWithCommonParams(context, ApiUrls.articleReplyCancelUrl(), contentValues, notifier);
            }
        }
    }
}
