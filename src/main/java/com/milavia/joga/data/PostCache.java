/*
 * Caches post content fetched for push messages, separately for each push kind, in PreferenceStore
 * so it can be read back later by id. savePost requests the content for media payloads, and
 * PostCacheCallback stores a successful response through savePostInfo. Each kind's entry is one
 * JSON string with two keys: postIdList, the ids joined with semicolons, and jsonList, an object
 * mapping each id to its content JSON. readPost parses that entry and returns the first entry
 * parsed from the content stored for the id, or null.
 */
package com.milavia.joga.data;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.service.TRFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Desc：推送的post缓存
 * <p>
 */
public class PostCache {
    private static PostCache instance;

    /**
     * Lazily created single instance; synchronized so that concurrent first calls build only one.
     */
    public static synchronized PostCache getInstance() {
        if (instance == null) {
            instance = new PostCache();
        }
        return instance;
    }

    public void savePost(TRFirebaseMessagingService.PushPayload payload) {
        // Non-media payloads are ignored; the cache key is the kind as a decimal string, the same
        // form as the pushType + "" key that readPost uses.
        if (payload.isMedia()) {
            AppState.logBase("push addCache  " + payload.getId());
            ServerApi.getContentInfo(TRApplication.getInstance(), payload.getKind(), payload.getId(),
                    new PostCacheCallback(String.valueOf(payload.getKind()), payload.getId()));
        }
    }

    public TRPostContentEntry readPost(int pushType, String id) {
        // Any parse failure, missing key or exception from parseArray is caught and logged, and
        // the method then returns null.
        try {
            String cacheJson = PreferenceStore.getPushDataCache(pushType + "");
            AppState.logBase("readCachePost cacheJson = " + cacheJson);
            JSONObject jsonObject;
            if (!StringUtils2.isBlankOrNull(cacheJson)) {
                jsonObject = new JSONObject(cacheJson);
            } else {
                jsonObject = new JSONObject();
            }

            // The id list is only logged here; the lookup goes straight to the jsonList entry for
            // id.
            List<String> postIdList = splitIds(jsonObject.optString("postIdList"));
            AppState.logBase("readCachePost  postIdList = " + postIdList);
            if (jsonObject.has("jsonList")) {
                List<TRPostContentEntry> entryList = TRPostContentEntry.parseArray(jsonObject.optJSONObject("jsonList").optJSONObject(id));
                if (entryList != null && entryList.size() > 0) {
                    return entryList.get(0);
                }
            }
        } catch (Exception exception) {
            AppState.logBase("readCacheList " + exception.getMessage());
        }
        return null;
    }

    /**
     * Keeps at most 10 posts per push type in insertion order. With 10 ids stored, saving an 11th
     * evicts the first from the list, and from the map unless another copy of that id remains in
     * the list. Saving an id already present appends it
     * again to the list and overwrites its map entry.
     */
    private void savePostInfo(String pushType, String postId, String json) {
        try {
            String cacheJson = PreferenceStore.getPushDataCache(pushType);
            AppState.logBase("savePostInfo cacheJson = " + cacheJson);
            JSONObject jsonObject;
            if (!StringUtils2.isBlankOrNull(cacheJson)) {
                jsonObject = new JSONObject(cacheJson);
            } else {
                jsonObject = new JSONObject();
            }

            List<String> postIdList = new ArrayList<>();
            JSONObject contentCache;
            // Both keys must be present for the stored data to be reused; otherwise this kind's
            // cache starts over with an empty list and map.
            if (jsonObject.has("jsonList") && jsonObject.has("postIdList")) {
                contentCache = jsonObject.optJSONObject("jsonList");
                postIdList = splitIds(jsonObject.optString("postIdList"));
                AppState.logBase("savePostInfo old postIdList = " + postIdList);

            } else {
                AppState.logBase("savePostInfo old postIdList = ");
                contentCache = new JSONObject();
            }

            // One id is evicted at most per call and exactly one is added after it, so a list that
            // starts with at most 10 ids stays at most 10.
            if (postIdList.size() >= 10) {
                String firstId = postIdList.get(0);
                postIdList.remove(0);
                if (!postIdList.contains(firstId)) {
                    contentCache.remove(firstId);
                }
            }
            postIdList.add(postId);
            // If json is not a JSON object this throws; the catch logs it and nothing is written
            // for this call.
            contentCache.put(postId, new JSONObject(json));
            jsonObject.put("jsonList", contentCache);
            jsonObject.put("postIdList", joinIds(postIdList));
            AppState.logBase("savePostInfo new postIdList = " + jsonObject.optString("postIdList"));
            PreferenceStore.setPushDataCache(pushType, jsonObject.toString());
        } catch (Exception exception) {
            AppState.logBase("savePostInfo " + exception.getMessage());
        }
    }

    /**
     * Stores the response only when it is non-null, has a JSON body and has code 1000;
     * super.notifyAndPost runs first in every case.
     */
    private static class PostCacheCallback extends ItemNotifier {
        private String postId;
        private String cacheKey;

        public PostCacheCallback(String cacheKey, String postId) {
            this.postId = postId;
            this.cacheKey = cacheKey;
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            if (response != null && response.toJson() != null
                    && response.getCode() == 1000) {
                PostCache.getInstance().savePostInfo(cacheKey, postId, response.toJson().toString());
                AppState.logBase("push chache json = " + response.toJson());
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
        }
    }

    private List<String> splitIds(String ids) {
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and savePostInfo removes and
        // adds ids; an empty string splits into a one-element list holding the empty string.
        return new ArrayList(Arrays.asList(ids.split(";")));
    }

    private String joinIds(List<String> ids) {
        // Inverse of splitIds: [a, b, c] becomes a;b;c, with no trailing separator.
        StringBuilder idsStr = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            idsStr.append(ids.get(i));
            if (i < ids.size() - 1) {
                idsStr.append(";");
            }
        }
        return idsStr.toString();
    }
}
