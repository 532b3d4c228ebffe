/*
 * Picks one post for a local push notification. fitPostEntry scans two cached home-feed pages
 * (slots 4, then 100) from the last element backward. It looks for a video, or also an image when
 * pictures are allowed, that is not already in the push history (PostCache slot 11), and records
 * the pick there. When nothing qualifies, it fires a config request, and a successful response is
 * stored as cache slot 100 for a later attempt. getDownloadedVideo instead returns the first
 * primary cached video flagged as not played, marking it and writing it back.
 */
package com.milavia.joga.helper;

import android.content.Context;
import android.util.LongSparseArray;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.db.PostCache;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.utils.PostContentCache;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.PushReachManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPostFitter {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static PushPostFitter instance;

    private PushPostFitter(){}

    public static synchronized PushPostFitter getInstance(){
        if(instance == null){
            instance = new PushPostFitter();
        }

        return instance;
    }

    /**
     * fitPostEntry cancels calls tied to this listener before reusing it for each new request.
     */
    private ItemNotifier localPushCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            PushReachManager.log("mLocalPushHttpCallback onSuccess " + (response != null ? response.toJson() : "null"));
            // Only responses with code 1000 and a JSON body are cached. They go into slot 100, the
            // slot that the second pass of fitPostEntry reads.
            if(response != null && response.toJson() != null && response.getCode() == 1000){
                PreferenceStore.setHomePostListCache(response.toJson(), 100);
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            PushReachManager.log("mLocalPushHttpCallback onError " + (response != null ? response.toJson() : "null"));
        }
    };

    public TRPostContentEntry fitPostEntry(Context context, boolean allowPicture){
        List<TRPostContentEntry> pushPost = allowPicture ? PostCache.getInstance().getPosts(11) : PostCache.getInstance().getPosts(11);
        // When there is no push history, every candidate of the right type passes the history
        // check.
        boolean isEmpty = pushPost == null || pushPost.size() <= 0;

        TRPostContentEntry entry = null;
        List<TRPostContentEntry> posts = loadPageCache(4);
        if(posts != null && posts.size() > 0){
            // Walks from the last element backward, and the first match wins. entry is reset to
            // null after each miss, so a null after the loop means nothing matched.
            for(int i = posts.size() - 1; i >= 0; i--){
                entry = posts.get(i);

                // contains depends on how TRPostContentEntry defines equality.
                if(entry != null && (allowPicture ? (entry.isVideo() || entry.isImage()) : entry.isVideo()) && (isEmpty || !pushPost.contains(entry))){
                    PostCache.save(entry, 11);
                    break;
                }

                entry = null;
            }
        }

        // Second pass over slot 100, used only when slot 4 gave no match.
        if(entry == null){
            posts = loadPageCache(100);
            if(posts != null && posts.size() > 0){
                for(int i = posts.size() - 1; i >= 0; i--){
                    entry = posts.get(i);

                    if(entry != null && (allowPicture ? (entry.isVideo() || entry.isImage()) : entry.isVideo()) && (isEmpty || !pushPost.contains(entry))){
                        PostCache.save(entry, 11);
                        break;
                    }

                    entry = null;
                }
            }
        }

        // When neither page yields a post, fresh data is requested; this call still returns null.
        if(entry == null){
            CallDispatcher.cancelByListener(localPushCallback);
            ServerApi.getConfig(TRApplication.getInstance(), localPushCallback);
        }

        PushReachManager.log("mLocalPushHttpCallback fitPostEntry " + entry);
        return entry;
    }

    public TRPostContentEntry getDownloadedVideo(Context context) {
        LongSparseArray<TRPostContentEntry> primaryPosts = PostContentCache.getPrimaryPosts();
        LongSparseArray<TRPostContentEntry> downloadVideos = primaryPosts;
        if(downloadVideos != null && downloadVideos.size() > 0){
            PushReachManager.log("getDownloadsVideo downloadVideos = " + downloadVideos.size());
            for(int i = 0; i < downloadVideos.size(); ++i){
                TRPostContentEntry entry = downloadVideos.valueAt(i);
                // The first unplayed video in index order gets played state 2 and is written back
                // through PostContentCache before it is returned.
                if(entry != null && entry.isVideo() && entry.getVideoEntry().getVideoInfo().isVideoNoPlay()){
                    entry.getVideoEntry().getVideoInfo().setPlayed(2);
                    PostContentCache.uploadPost(entry);
                    return entry;
                }
            }
        }
        return null;
    }

    private List<TRPostContentEntry> loadPageCache(int cacheIndex){
        try {
            // Returns null for blank or malformed JSON; parse errors are printed, not thrown.
            String cacheJson = PreferenceStore.getHomePostListCache(cacheIndex);
            PushReachManager.log("loadPageCache cacheJson = " + cacheJson);
            if(!StringUtils2.isBlankOrNull(cacheJson)){
                JSONObject jsonObject = new JSONObject(cacheJson);
                return TRPostContentEntry.parseArray(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
