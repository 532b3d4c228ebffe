/*
 * Turns a feed response into post entries of three kinds (video, image-text, text) and carries
 * each post's user, counters, category and like/collect/save/download state. parseArray walks
 * data.list, builds each entry, then joins in the videosInfo, articlesInfo, usersInfo and category
 * objects keyed by stringified id, prefetches images through Fresco, and overlays state from
 * CollectLikeCache, FollowCache and PostContentCache. Two static maps, filled from PostCache by
 * readTypePostArrayFromDb or through putEntry, supply missing video URLs and image attachments, so
 * they only help once loaded. Entries move by Parcel, Gson deep copy or shallow clone, and the
 * nested converters store sub-objects as JSON strings.
 */
package com.milavia.components.entry;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.milavia.components.db.PostCache;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.PostContentCache;
import com.milavia.components.utils.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子，video/ article/ image
 */
public class TRPostContentEntry implements Parcelable, Cloneable {

    /**
     * Video entries keyed by postId; parseArray reads it to fill in a blank video low URL, image
     * and image size for a video whose server record lacks them.
     */
    private static LongSparseArray<TRPostContentEntry> sPostVideoList = new LongSparseArray<>();
    /**
     * All non-video entries keyed by postId; parseArray reads it to restore the attachment list of
     * an image post that arrives with none.
     */
    private static LongSparseArray<TRPostContentEntry> sPostVideoArticleList = new LongSparseArray<>();

    /**
     * Rebuilds both maps from the posts PostCache returns for the argument 15. The maps are
     * cleared only when that result is non-empty, so a null or empty result keeps whatever was
     * cached before; with duplicate postIds the later entry wins.
     */
    public static void readTypePostArrayFromDb() {
        List<TRPostContentEntry> infoList = PostCache.getInstance().getPosts(15);
        if (infoList != null && infoList.size() > 0) {
            sPostVideoList.clear();
            sPostVideoArticleList.clear();
            for (int i = 0; i < infoList.size(); i++) {
                putEntry(infoList.get(i));
            }
        }
    }

    /**
     * Clears both in-memory maps and deletes each of the same posts from PostCache through
     * removeAction with the same argument 15. As in the read method, nothing is cleared when
     * PostCache returns no posts.
     */
    public static void deletTypePostArrayFromDb() {
        List<TRPostContentEntry> infoList = PostCache.getInstance().getPosts(15);
        if (infoList != null && infoList.size() > 0) {
            sPostVideoList.clear();
            sPostVideoArticleList.clear();
            for (int i = 0; i < infoList.size(); i++) {
                PostCache.getInstance().removeAction(infoList.get(i), 15);
            }
        }
    }

    /**
     * Routes an entry to the video map or the non-video map by data type, replacing any entry with
     * the same postId. Both dataType and postId are unboxed here, so neither may be null.
     */
    public static void putEntry(TRPostContentEntry entry) {
        if (entry.getDataType() == DATA_TYPE_VIDEO) sPostVideoList.put(entry.getPostId(), entry);
        else sPostVideoArticleList.put(entry.getPostId(), entry);
    }

    /**
     * Server spellings of dataType; both "image-text" and "image_text" map to DATA_TYPE_IMAGE in
     * setDataType(String), and any other value falls back to video.
     */
    private static final String JSON_DATA_TYPE_VIDEO = "video";
    private static final String JSON_DATA_TYPE_IMAGE = "image-text";
    private static final String JSON_DATA_TYPE_IMAGE_TEXT2 = "image_text";
    private static final String JSON_DATA_TYPE_TEXT = "text";

    /**
     * Parses in list order without preloading every attachment.
     */
    public static List<TRPostContentEntry> parseArray(JSONObject jsonObject) {
        return parseArray(jsonObject, false, false);
    }

    /**
     * Parses in list order; preloadAllImages decides whether every attachment image or only one
     * image per image-text post is prefetched.
     */
    public static List<TRPostContentEntry> parseArray(JSONObject jsonObject, boolean preloadAllImages) {
        return parseArray(jsonObject, false, preloadAllImages);
    }

    /**
     * Returns null only for a null argument; a missing or empty "data" object, or one with no
     * "list" array, yields an empty list. The side objects under "data" are maps from stringified
     * id to record, so the record for video id 42 is found under "42".
     */
    public static List<TRPostContentEntry> parseArray(JSONObject jsonObject, boolean insertAtHead, boolean preloadAllImages) {
        if (jsonObject == null) return null;
        List<TRPostContentEntry> entries = new ArrayList<>();
        JSONObject json = jsonObject.optJSONObject("data");
        if (json != null && json.length() > 0) {
            JSONObject usersInfo = json.optJSONObject("usersInfo");
            JSONObject videosInfo = json.optJSONObject("videosInfo");
            JSONObject articlesInfo = json.optJSONObject("articlesInfo");
            JSONArray jsonArray = json.optJSONArray("list");

            JSONObject articlesCategory = json.optJSONObject("articlesCategory");
            JSONObject videosCategory = json.optJSONObject("videosCategory");
            if (jsonArray != null) {
                // Author id of the current entry, set in whichever type branch runs and then used
                // as the usersInfo key.
                long resUserOrPostId;
                // One Gson instance is reused for every record in this call.
                Gson gson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Non-object elements come back null and are skipped.
                    JSONObject jsonObjectContent = jsonArray.optJSONObject(i);
                    if (jsonObjectContent != null) {
                        // The constructor fixes the data type, the postId and, for image-text
                        // posts, the attachment list taken from data.attachments.
                        TRPostContentEntry entry = new TRPostContentEntry(jsonObjectContent, json);

                        TRVideoEntry.VideoInfo videoInfo;
                        TRImageTextEntry.ArticleInfo articleInfo;
                        if (entry.isVideo()) {
                            //解析video
                            resUserOrPostId = entry.getVideoEntry().getUserId();
                            if (videosInfo != null) {
                                long id = entry.getVideoEntry().getId();
                                String key = String.valueOf(id);
                                // The record is looked up by the video's own id, not by the author
                                // id.
                                JSONObject modV = videosInfo.optJSONObject(key);
                                if (modV != null) {
                                    videoInfo = gson.fromJson(modV.toString(), TRVideoEntry.VideoInfo.class);
                                    if (videoInfo != null) {
                                        // The description may hold escaped unicode sequences,
                                        // which are decoded here.
                                        videoInfo.setVideoDesc(StringUtils2.unescapeUnicode(videoInfo.getVideoDesc()));
                                        // Prefetches the thumbnail, falling back to the video
                                        // image when the thumbnail is blank; when both are blank
                                        // nothing is fetched.
                                        downloadImageByFresco(StringUtils2.isBlankOrNull(videoInfo.getVideoThumbnail()) ? videoInfo.getVideoImage() : videoInfo.getVideoThumbnail());

                                        // Any exception in the cache fill-in is swallowed, so a
                                        // cached entry without nested video info just leaves this
                                        // record as the server sent it.
                                        try {
                                            //视频链接为空时从缓存补全
                                            if (StringUtils2.isBlankOrNull(videoInfo.getVideoLowUrl())) {
                                                // The cached URL and image replace the server values
                                                // outright; a cache miss leaves them blank.
                                                TRPostContentEntry entryCacheTemp = sPostVideoList.get(id);
                                                if (entryCacheTemp != null) {
                                                    videoInfo.setVideoLowUrl(entryCacheTemp.getVideoEntry().getVideoInfo().getVideoLowUrl());
                                                    videoInfo.setVideoImage(entryCacheTemp.getVideoEntry().getVideoInfo().getVideoImage());
                                                    // The cached size object is copied only when the
                                                    // server gave no image size string, so it survives
                                                    // the size parsing below.
                                                    if (StringUtils2.isBlankOrNull(videoInfo.getVideoImageSize())) {
                                                        videoInfo.setVideoSizeImg(entryCacheTemp.getVideoEntry().getVideoInfo().getVideoSizeImg());
                                                    }
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }

                                    } else {
                                        // Gson returned nothing for the record; an empty info
                                        // object keeps later getters from hitting null.
                                        videoInfo = new TRVideoEntry.VideoInfo();
                                    }
                                } else {
                                    // No record for this id in videosInfo.
                                    videoInfo = new TRVideoEntry.VideoInfo();
                                }
                                // Category fields come from videosCategory under the same video
                                // id; optString yields "" for a missing field.
                                if (videosCategory != null) {
                                    JSONObject cat = videosCategory.optJSONObject(String.valueOf(id));
                                    if (cat != null) {
                                        videoInfo.setCategoryId(cat.optString("categoryId"));
                                        videoInfo.setCategoryName(cat.optString("categoryName"));
                                    }
                                }
                            } else {
                                // The response has no videosInfo at all, so the category lookup is
                                // skipped too.
                                videoInfo = new TRVideoEntry.VideoInfo();
                            }
                            if (videoInfo != null) {
                                // The image size is parsed from the string unless a size object
                                // already exists and the string is blank. For example, a size
                                // copied from the cache with a blank server string is kept, while
                                // any non-blank string replaces it.
                                if (videoInfo.getVideoSizeImg() == null || !StringUtils2.isBlankOrNull(videoInfo.getVideoImageSize())) {
                                    videoInfo.setVideoSizeImg(TRSize.parseSize(videoInfo.getVideoImageSize()));
                                }
                                // The L, M and H sizes are always reparsed from their strings.
                                videoInfo.setVideoSizeL(TRSize.parseSize(videoInfo.getVideoUrlSizeL()));
                                videoInfo.setVideoSizeM(TRSize.parseSize(videoInfo.getVideoUrlSizeM()));
                                videoInfo.setVideoSizeH(TRSize.parseSize(videoInfo.getVideoUrlSizeH()));
                            }
                            // Every branch above leaves videoInfo non-null, so each video entry
                            // returned carries a video info.
                            entry.getVideoEntry().setVideoInfo(videoInfo);
                        } else if (entry.isText() || entry.isImage()) {
                            // Text and image posts share the image-text model and the same author
                            // lookup.
                            resUserOrPostId = entry.getImageTextEntry().getUserId();

                            if (articlesInfo != null) {
                                long id = entry.getImageTextEntry().getId();
                                String key = String.valueOf(id);
                                JSONObject modA = articlesInfo.optJSONObject(key);
                                if (modA != null) {
                                    articleInfo = gson.fromJson(modA.toString(), TRImageTextEntry.ArticleInfo.class);
                                    if (articleInfo != null) {
                                        List<TRImageTextEntry.Attachment> attachments = entry.getImageTextEntry().getAttachments();
                                        // With preloadAllImages and at least one attachment, every
                                        // attachment is fetched. Otherwise only the first
                                        // attachment is fetched when there are two or more, and
                                        // the article thumbnail when there are none or one; for
                                        // example a post with a single attachment prefetches its
                                        // thumbnail, not the attachment.
                                        if (preloadAllImages && attachments != null && attachments.size() > 0) {
                                            for (int index = 0; index < attachments.size(); index++) {
                                                downloadImageByFresco(attachments.get(index).getUrl());
                                            }
                                        } else {
                                            if (attachments != null && attachments.size() > 1) {
                                                try {
                                                    downloadImageByFresco(attachments.get(0).getUrl());
                                                } catch (Exception ignored) {
                                                }
                                            } else {
                                                downloadImageByFresco(articleInfo.getArticleThumbnail());
                                            }
                                        }

                                        try {
                                            // Title and content are decoded from escaped unicode;
                                            // a failure here or in the cache fill-in below is
                                            // swallowed and leaves the rest of the record in
                                            // place.
                                            articleInfo.setArticleTitle(StringUtils2.unescapeUnicode(articleInfo.getArticleTitle()));
                                            articleInfo.setArticleContent(StringUtils2.unescapeUnicode(articleInfo.getArticleContent()));
                                            //图片集链接为空时从缓存补全
                                            List<TRImageTextEntry.Attachment> currentAttachments = entry.getImageTextEntry().getAttachments();
                                            // Only image posts, not text posts, with an empty or
                                            // missing attachment list borrow the list from the
                                            // cached entry with the same id.
                                            if (entry.getDataType() == DATA_TYPE_IMAGE && (currentAttachments == null || currentAttachments.size() <= 0)) {
                                                TRPostContentEntry entryCacheTemp = sPostVideoArticleList.get(id);
                                                if (entryCacheTemp != null) {
                                                    List<TRImageTextEntry.Attachment> attachmentsCache = entryCacheTemp.getImageTextEntry().getAttachments();
                                                    entry.getImageTextEntry().setAttachments(attachmentsCache);
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else {
                                        articleInfo = new TRImageTextEntry.ArticleInfo();
                                    }
                                } else {
                                    // No record for this id in articlesInfo.
                                    articleInfo = new TRImageTextEntry.ArticleInfo();
                                }
                                // Category comes from articlesCategory under the article id, with
                                // "" for missing fields.
                                if (articlesCategory != null) {
                                    JSONObject cat = articlesCategory.optJSONObject(String.valueOf(id));
                                    if (cat != null) {
                                        articleInfo.setCategoryId(cat.optString("categoryId"));
                                        articleInfo.setCategoryName(cat.optString("categoryName"));
                                    }
                                }
                            } else {
                                // The response has no articlesInfo, so the category lookup is
                                // skipped as well.
                                articleInfo = new TRImageTextEntry.ArticleInfo();
                            }
                            // Every branch above leaves articleInfo non-null, so each image or
                            // text entry returned carries an article info.
                            entry.getImageTextEntry().setArticleInfo(articleInfo);
                        } else continue;

                        TRBaseUserEntry userEntry;
                        // The author record is keyed by the author id found above. When found,
                        // name and description are decoded, the user id is set to that key and the
                        // follow flag comes from FollowCache; a missing record gives an empty
                        // user.
                        if (usersInfo != null) {
                            String key = String.valueOf(resUserOrPostId);
                            JSONObject modU = usersInfo.optJSONObject(key);
                            if (modU != null) {
                                userEntry = gson.fromJson(modU.toString(), TRBaseUserEntry.class);
                                if (userEntry != null) {
                                    userEntry.setUserName(StringUtils2.unescapeUnicode(userEntry.getUserName()));
                                    userEntry.setUserDesc(StringUtils2.unescapeUnicode(userEntry.getUserDesc()));
                                    userEntry.setUserId(String.valueOf(resUserOrPostId));
                                    userEntry.setFollowed(FollowCache.getFollowStatus((int) resUserOrPostId));
                                }
                            } else {
                                userEntry = new TRBaseUserEntry();
                            }

                        } else {
                            userEntry = new TRBaseUserEntry();
                        }
                        entry.setUserEntry(userEntry);

                        // Like and collect state comes only from the local record; without one
                        // both stay at 0.
                        TRCollectLikeEntry collectLikeEntry = CollectLikeCache.findByPost(entry);//获取点赞收藏记录
                        if (collectLikeEntry != null) {
                            entry.setLikeStatus(collectLikeEntry.getLike());
                            entry.setCollectStatus(collectLikeEntry.getCollect());
                        }
                        // A locally stored copy of the same post supplies the save status and, for
                        // videos, the played value.
                        TRPostContentEntry temp = PostContentCache.getPost(entry);
                        if (temp != null) {
                            entry.setSaveStatus(temp.getSaveStatus());
                        }
                        if (entry.isVideo()) {
                            // A video with no stored copy gets played 1; otherwise the stored
                            // copy's value is carried over, which needs that copy to hold video
                            // info.
                            int played = (temp == null ? 1 : temp.getVideoEntry().getVideoInfo().getPlayed());//视频是否有播放记录
                            entry.getVideoEntry().getVideoInfo().setPlayed(played);
                        }
                        // Inserting each entry at index 0 reverses the server order: list A, B, C
                        // comes back as C, B, A.
                        if (insertAtHead) {
                            entries.add(0, entry);
                        } else entries.add(entry);
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Values of dataType; isVideo, isImage, isText and the counter, category and description
     * accessors all branch on them.
     */
    public static final int DATA_TYPE_VIDEO = 1;
    public static final int DATA_TYPE_IMAGE = 2;
    public static final int DATA_TYPE_TEXT = 3;

    public boolean isVideo() {
        return this.getDataType() == DATA_TYPE_VIDEO;
    }

    public boolean isImage() {
        return this.getDataType() == DATA_TYPE_IMAGE;
    }

    public boolean isText() {
        return this.getDataType() == DATA_TYPE_TEXT;
    }

    /**
     * jsonObject is one element of data.list and dataJson the whole data object, read only for its
     * "attachments" map. A missing dataType comes back "" from optString and so becomes a video.
     * Only the sub-entry matching the type is built; the other stays null.
     */
    public TRPostContentEntry(JSONObject jsonObject, JSONObject dataJson) {
        this.setDataType(jsonObject.optString("dataType"));
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            videoEntry = new Gson().fromJson(jsonObject.toString(), TRVideoEntry.class);
            this.postId = videoEntry.getId();
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            imageTextEntry = new Gson().fromJson(jsonObject.toString(), TRImageTextEntry.class);
            this.postId = imageTextEntry.getId();

            // Attachments of an image-text post are listed under data.attachments keyed by the
            // postId string.
            JSONObject attchObj = dataJson.optJSONObject("attachments");
            if (attchObj != null) {
                JSONArray jsonArray = attchObj.optJSONArray(String.valueOf(this.postId));
                if (jsonArray != null) {
                    List<TRImageTextEntry.Attachment> attachments = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<TRImageTextEntry.Attachment>>() {
                    }.getType());

                    // Duplicates are dropped through List.contains, which compares with
                    // Attachment's equals; the first occurrence is kept and only kept ones get
                    // their size parsed.
                    List<TRImageTextEntry.Attachment> attachmentsTemp = new ArrayList<>();
                    for (TRImageTextEntry.Attachment attachment : attachments) {
                        if (!attachmentsTemp.contains(attachment)) {
                            attachment.setImgSize(TRSize.parseSize(attachment.getSize()));
                            attachmentsTemp.add(attachment);
                        }
                    }

                    imageTextEntry.setAttachments(attachmentsTemp);
                }
            }
        }
    }

    /**
     * Values held by saveStatus.
     */
    public static final int SAVE_STATUS_NONE = 0;
    public static final int SAVE_STATUS_RUNNING = 1;
    public static final int SAVE_STATUS_FAIL = 2;
    public static final int SAVE_STATUS_COMPLETE = 3;
    public static final int SAVE_STATUS_PAUSE = 4;

    private boolean isSaving() {
        return saveStatus == SAVE_STATUS_RUNNING;
    }

    private boolean isSaveFail() {
        return saveStatus == SAVE_STATUS_FAIL;
    }

    private boolean isSaveComplete() {
        return saveStatus == SAVE_STATUS_COMPLETE;
    }

    private boolean isPause() {
        return saveStatus == SAVE_STATUS_PAUSE;
    }

    public TRPostContentEntry() {
    }

    /**
     * Assigns every field as given with no parsing or type check; nested entries are stored by
     * reference.
     */
    public TRPostContentEntry(Long id, Integer dataType, Integer listType, Long postId, long time,
                              TRBaseUserEntry userEntry, TRVideoEntry videoEntry, TRImageTextEntry imageTextEntry,
                              int collectStatus, int likeStatus, int saveStatus, int dlProgress) {
        this.id = id;
        this.dataType = dataType;
        this.listType = listType;
        this.postId = postId;
        this.time = time;
        this.userEntry = userEntry;
        this.videoEntry = videoEntry;
        this.imageTextEntry = imageTextEntry;
        this.collectStatus = collectStatus;
        this.likeStatus = likeStatus;
        this.saveStatus = saveStatus;
        this.dlProgress = dlProgress;
    }

    /**
     * Maps the server type string to a DATA_TYPE value; "image_text" gives 2, and null, "" or any
     * unknown string give video (1).
     */
    private void setDataType(String type) {
        if (JSON_DATA_TYPE_VIDEO.equals(type)) {
            this.dataType = DATA_TYPE_VIDEO;
        } else if (JSON_DATA_TYPE_IMAGE.equals(type) || JSON_DATA_TYPE_IMAGE_TEXT2.equals(type)) {
            this.dataType = DATA_TYPE_IMAGE;
        } else if (JSON_DATA_TYPE_TEXT.equals(type)) {
            this.dataType = DATA_TYPE_TEXT;
        } else {
            this.dataType = DATA_TYPE_VIDEO;
        }
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Separate from postId; equals ignores it and copyNoId clears it to null.
     */
    private Long id;

    public Integer getDataType() {
        return this.dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getListType() {
        return this.listType;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    public Long getPostId() {
        return this.postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public TRBaseUserEntry getUserEntry() {
        return this.userEntry;
    }

    public void setUserEntry(TRBaseUserEntry userEntry) {
        this.userEntry = userEntry;
    }

    public TRVideoEntry getVideoEntry() {
        return this.videoEntry;
    }

    public void setVideoEntry(TRVideoEntry videoEntry) {
        this.videoEntry = videoEntry;
    }

    public TRImageTextEntry getImageTextEntry() {
        return this.imageTextEntry;
    }

    public void setImageTextEntry(TRImageTextEntry imageTextEntry) {
        this.imageTextEntry = imageTextEntry;
    }

    public int getCollectStatus() {
        return this.collectStatus;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public int getLikeStatus() {
        return this.likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getSaveStatus() {
        return this.saveStatus;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    public int getDlProgress() {
        return this.dlProgress;
    }

    public void setDlProgress(int dlProgress) {
        this.dlProgress = dlProgress;
    }

    /**
     * Reads the count from the video info or the article info depending on data type, and returns
     * 0 for any other type. The matching info object must be set, as it is for entries from
     * parseArray.
     */
    public int getLikesCount() {
        int likesCount = 0;
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            likesCount = videoEntry.getVideoInfo().getVideoLikes();
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            likesCount = imageTextEntry.getArticleInfo().getArticleLikes();
        }
        return likesCount;
    }

    /**
     * Writes to the same place the getter reads; any other data type is silently ignored.
     */
    public void setLikesCount(int likesCount) {
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            videoEntry.getVideoInfo().setVideoLikes(likesCount);
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            imageTextEntry.getArticleInfo().setArticleLikes(likesCount);
        }
    }

    /**
     * Same dispatch and 0 default as getLikesCount.
     */
    public int getCommentsCount() {
        int commentsCount = 0;
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            commentsCount = videoEntry.getVideoInfo().getVideoComments();
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            commentsCount = imageTextEntry.getArticleInfo().getArticleComments();
        }
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            videoEntry.getVideoInfo().setVideoComments(commentsCount);
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            imageTextEntry.getArticleInfo().setArticleComments(commentsCount);
        }
    }

    public int getSharesCount() {
        int sharesCount = 0;
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            sharesCount = videoEntry.getVideoInfo().getVideoShares();
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            sharesCount = imageTextEntry.getArticleInfo().getArticleShares();
        }
        return sharesCount;
    }

    public void setSharesCount(int sharesCount) {
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            videoEntry.getVideoInfo().setVideoShares(sharesCount);
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            imageTextEntry.getArticleInfo().setArticleShares(sharesCount);
        }
    }

    /**
     * Never returns null: a missing category or another data type gives "".
     */
    public String getCategoryId() {
        String categoryId = "";
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            categoryId = videoEntry.getVideoInfo().getCategoryId();
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            categoryId = imageTextEntry.getArticleInfo().getCategoryId();
        }
        if (categoryId == null) return "";
        else return categoryId;
    }

    public void setCategoryId(String categoryId) {
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            videoEntry.getVideoInfo().setCategoryId(categoryId);
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            imageTextEntry.getArticleInfo().setCategoryId(categoryId);
        }
    }

    /**
     * Same null-to-empty rule as getCategoryId.
     */
    public String getCategoryName() {
        String categoryName = "";
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            categoryName = videoEntry.getVideoInfo().getCategoryName();
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            categoryName = imageTextEntry.getArticleInfo().getCategoryName();
        }
        if (categoryName == null) return "";
        else return categoryName;
    }

    public void setCategoryName(String categoryName) {
        if (this.getDataType() == DATA_TYPE_VIDEO) {
            videoEntry.getVideoInfo().setCategoryName(categoryName);
        } else if (this.getDataType() == DATA_TYPE_IMAGE || this.getDataType() == DATA_TYPE_TEXT) {
            imageTextEntry.getArticleInfo().setCategoryName(categoryName);
        }
    }

    /**
     * Every element is deep-copied; keepId decides whether the copies keep their id or get null.
     * An empty list yields an empty list.
     */
    public static List<TRPostContentEntry> copyList(List<TRPostContentEntry> list, boolean keepId) {
        List<TRPostContentEntry> result = new ArrayList<>();
        for (TRPostContentEntry temp : list) {
            if (keepId) {
                result.add(copy(temp));
            } else {
                result.add(copyNoId(temp));
            }
        }
        return result;
    }

    /**
     * Deep copy with id reset to null; postId and dataType are kept, so the copy still equals the
     * original.
     */
    public static TRPostContentEntry copyNoId(TRPostContentEntry entry) {
        TRPostContentEntry newPost = copy(entry);
        newPost.setId(null);
        return newPost;
    }

    /**
     * Deep copy by a Gson round trip: nested user, video and image-text objects are rebuilt rather
     * than shared. Static fields such as the two caches are not serialized by Gson.
     */
    public static TRPostContentEntry copy(TRPostContentEntry postContentEntry) {
        Gson gson = new Gson();
        String jsonPostContent = gson.toJson(postContentEntry);
        return gson.fromJson(jsonPostContent, TRPostContentEntry.class);
    }

    /**
     * Two entries are equal when postId and dataType match; id, state and nested data are ignored,
     * and an entry with a null postId or dataType equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof TRPostContentEntry) {
            TRPostContentEntry data = (TRPostContentEntry) o;
            if (this.postId != null && this.postId.equals(data.postId) && this.dataType != null && this.dataType.equals(data.dataType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Video posts give the description. Image and text posts give the title and a newline before
     * the content, or just the content when the title is blank; for example title "Hi" and content
     * "there" give "Hi\nthere". Any other type gives "".
     */
    public String getPostDesc() {
        String desc = "";
        if (isVideo()) {
            desc += getVideoEntry().getVideoInfo().getVideoDesc();
        } else if (isImage() || isText()) {
            TRImageTextEntry.ArticleInfo articleInfo = getImageTextEntry().getArticleInfo();
            String title = articleInfo.getArticleTitle();
            desc = (StringUtils2.isBlankOrNull(title) ? "" : (title + "\n")) + articleInfo.getArticleContent();
        }
        return desc;
    }

    /**
     * Only image posts produce items: one TRPhotoInfo per attachment with its index and the total,
     * so three attachments give indices 0, 1, 2 with total 3. Each item points at one deep copy of
     * this post, so later changes to this entry do not reach them.
     */
    public List<TRPhotoInfo> getImageInfoList() {
        List<TRPhotoInfo> infoList = new ArrayList<>();
        if (isImage() && getImageTextEntry() != null) {
            TRPostContentEntry postContentEntry = copy(this);

            List<TRImageTextEntry.Attachment> attachments = postContentEntry.getImageTextEntry().getAttachments();
            if (attachments != null && attachments.size() > 0) {
                for (int i = 0; i < attachments.size(); i++) {
                    infoList.add(new TRPhotoInfo(i, attachments.size(), attachments.get(i), postContentEntry));
                }
            }
        }
        return infoList;
    }

    //FaceBook Fresco 预先加载下载照片 配置
    private static void downloadImageByFresco(String url) {
        // Blank or null URLs are ignored.
        if (StringUtils2.isBlankOrNull(url)) return;

        ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setProgressiveRenderingEnabled(true);//设置是否支持渐进式显示
        //缩放
        if (AppState.screenWidth > 0 && AppState.screenHeight > 0) {
            ResizeOptions resizeOptions = new ResizeOptions(AppState.screenWidth, AppState.screenHeight);
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }

        ImageRequest imageRequest = imageRequestBuilder.build();
        // Starts the fetch-and-decode for the request; no caller context is passed.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        // Both callbacks are empty: the bitmap is not used here, only the fetch itself matters.
        BaseBitmapDataSubscriber subscriber =
                new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                    }

                    @Override
                    public void onFailureImpl(
                            DataSource dataSource) {
                    }
                };
        // CallerThreadExecutor runs the callbacks on whatever thread delivers the result.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());

        //通过控制器触发加载
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
        ((PipelineDraweeController) controller).onClick();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; boxed fields use
        // writeValue so null survives, and a new field has to be added at the same position in
        // both.
        dest.writeValue(this.id);
        dest.writeValue(this.dataType);
        dest.writeValue(this.listType);
        dest.writeValue(this.postId);
        dest.writeLong(this.time);
        dest.writeParcelable(this.userEntry, flags);
        dest.writeParcelable(this.videoEntry, flags);
        dest.writeParcelable(this.imageTextEntry, flags);
        dest.writeInt(this.collectStatus);
        dest.writeInt(this.likeStatus);
        dest.writeInt(this.saveStatus);
        dest.writeInt(this.dlProgress);
    }

    protected TRPostContentEntry(Parcel in) {
        // Reads back in the same order writeToParcel wrote.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.dataType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.listType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.postId = (Long) in.readValue(Long.class.getClassLoader());
        this.time = in.readLong();
        this.userEntry = in.readParcelable(TRBaseUserEntry.class.getClassLoader());
        this.videoEntry = in.readParcelable(TRVideoEntry.class.getClassLoader());
        this.imageTextEntry = in.readParcelable(TRImageTextEntry.class.getClassLoader());
        this.collectStatus = in.readInt();
        this.likeStatus = in.readInt();
        this.saveStatus = in.readInt();
        this.dlProgress = in.readInt();
    }

    /**
     * Required by Parcelable to rebuild entries and arrays from a Parcel.
     */
    public static final Creator<TRPostContentEntry> CREATOR = new Creator<TRPostContentEntry>() {
        @Override
        public TRPostContentEntry createFromParcel(Parcel source) {
            return new TRPostContentEntry(source);
        }

        @Override
        public TRPostContentEntry[] newArray(int size) {
            return new TRPostContentEntry[size];
        }
    };

    /**
     * Shallow copy: the clone shares userEntry, videoEntry and imageTextEntry with this entry, so
     * a change to a nested object shows in both; copy gives independent nested data.
     */
    @Override
    public Object clone() {
        //自动对该对象进行克隆操作
        TRPostContentEntry entity = null;
        try {
            entity = (TRPostContentEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Decides which of videoEntry and imageTextEntry the accessors use; a null value makes the
     * type checks throw when unboxed.
     */
    private Integer dataType;
    private Integer listType;
    /**
     * Server id of the video or article, copied from the sub-entry by the JSON constructor; key
     * for both static maps and half of the equals test.
     */
    private Long postId;

    private long time;

    private TRBaseUserEntry userEntry;

    /**
     * Built by the JSON constructor only for video posts.
     */
    private TRVideoEntry videoEntry;

    /**
     * Built by the JSON constructor only for image and text posts, together with their
     * attachments.
     */
    private TRImageTextEntry imageTextEntry;

    private int collectStatus; // 收藏状态
    private int likeStatus; // 点赞状态
    /**
     * Holds one of the SAVE_STATUS values, taken from PostContentCache during parsing.
     */
    private int saveStatus; // 下载状态
    private int dlProgress; // 下载进度

    /**
     * Stores a video entry as a JSON string and reads it back; null maps to null in both
     * directions.
     */
    public static class TRVideoEntryConverter {
        public TRVideoEntry convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                return new Gson().fromJson(databaseValue, TRVideoEntry.class);
            }
        }

        public String convertToDatabaseValue(TRVideoEntry entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                return new Gson().toJson(entityProperty);
            }
        }
    }

    /**
     * Same JSON-string mapping for the image-text entry, with null kept as null.
     */
    public static class TRImageTextEntryConverter {
        public TRImageTextEntry convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                return new Gson().fromJson(databaseValue, TRImageTextEntry.class);
            }
        }

        public String convertToDatabaseValue(TRImageTextEntry entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                return new Gson().toJson(entityProperty);
            }
        }
    }

    /**
     * Same JSON-string mapping for the user entry, with null kept as null.
     */
    public static class TRTempUserEntryConverter {
        public TRBaseUserEntry convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                return new Gson().fromJson(databaseValue, TRBaseUserEntry.class);
            }
        }

        public String convertToDatabaseValue(TRBaseUserEntry entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                return new Gson().toJson(entityProperty);
            }
        }
    }
}
