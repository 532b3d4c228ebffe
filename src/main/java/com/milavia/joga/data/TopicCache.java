/*
 * Keeps up to four recently added topics, most recent first, in memory and mirrors them to
 * PreferenceStore slot 101 under the key topic_list. getInstance builds the list and loads it from
 * storage once. Each addTopic reorders the list and rewrites the whole stored array.
 */
package com.milavia.joga.data;

import com.milavia.components.entry.TRTopicEntry;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc：话题的缓存cache, 只缓存4个
 * <p>
 */
public class TopicCache {

    private Gson gson = new Gson();
    private LinkedList<TRTopicEntry> topics;
    private static TopicCache instance;

    public static synchronized TopicCache getInstance() {
        if (instance == null) {
            instance = new TopicCache();
            // topics must exist before loadFromCache runs, because that method fills it.
            instance.topics = new LinkedList();
            instance.loadFromCache();
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions.
     */
    public List<TRTopicEntry> getTopics() {
        return topics;
    }

    public synchronized void addTopic(TRTopicEntry entry) {
        // indexOf matches by equals, so re-adding a topic moves it to the front: with [A, B, C,
        // D], adding B gives [B, A, C, D], while adding a new E drops D and gives [E, A, B, C].
        int index = topics.indexOf(entry);
        if (index != -1) {
            topics.remove(index);
        }

        if (topics.size() >= 4) {
            topics.removeLast();
        }

        topics.addFirst(entry);
        saveToCache();
    }


    private synchronized void loadFromCache() {
        try {
            String cacheContent = PreferenceStore.getHomePostListCache(101);
            log("readCacheData cacheJson = " + cacheContent);
            if (!StringUtils2.isBlankOrNull(cacheContent)) {
                JSONObject jsonObject = new JSONObject(cacheContent);
                JSONArray arrayObj = jsonObject.optJSONArray("topic_list");
                // A missing topic_list array makes this throw, and the catch then leaves the list
                // empty.
                List<TRTopicEntry> topicList = this.gson.fromJson(arrayObj.toString(),
                        new TypeToken<List<TRTopicEntry>>() {
                        }.getType());

                topics.clear();
                if (topicList != null && topicList.size() > 0) {
                    for (TRTopicEntry entry : topicList) {
                        topics.addLast(entry);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private synchronized void saveToCache() {
        try {
            String arrayContent = this.gson.toJson(topics, new TypeToken<List<TRTopicEntry>>() {
            }.getType());
            JSONObject jsonObject = new JSONObject();
            // The Gson output is re-parsed into a JSONArray so it nests as an array rather than a
            // string; any failure is ignored and the stored copy stays as it was.
            jsonObject.put("topic_list", new JSONArray(arrayContent));
            PreferenceStore.setHomePostListCache(jsonObject, 101);
            log("saveCacheData " + jsonObject.toString());
        } catch (Exception exception) {
        }
    }

    private void log(String content) {
        AppState.logError("joga_topic", content);
    }
}
