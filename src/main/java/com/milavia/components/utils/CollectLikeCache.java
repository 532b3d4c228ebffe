/*
 * Caches per-post like and collect state in memory, split by data type into two sparse arrays
 * keyed by post id, and mirrors each change to CollectLikeDao. reloadCache rebuilds memory from
 * the database, keeping rows that are liked or collected (value 1) and deleting the rest. setLike
 * and setCollect send the new state to the server and, on code 1000, pass the same post to
 * updateFromPost. updateFromPost saves the row and evicts it from memory once neither flag is 1.
 * clearAll empties both memory and the database.
 */
package com.milavia.components.utils;

import android.content.Context;
import android.util.LongSparseArray;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.db.CollectLikeDao;
import com.milavia.components.entry.TRCollectLikeEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.net.ApiResponse;

import java.util.List;

public class CollectLikeCache {

    static private LongSparseArray<TRCollectLikeEntry> posts = new LongSparseArray<TRCollectLikeEntry>(); //dataType为1的数据
    static private LongSparseArray<TRCollectLikeEntry> others = new LongSparseArray<TRCollectLikeEntry>(); //其它数据

    /**
     * 根据实体更新缓存
     */
    public static void updateFromPost(final TRPostContentEntry postContentEntry) {
        if (null == postContentEntry) {
            return;
        }
        // An existing entry is changed in place, so the object already held in the sparse array is
        // updated without a new put.
        TRCollectLikeEntry entry = findEntry(postContentEntry.getDataType(), postContentEntry.getPostId());
        if (entry == null) {
            // 不存在，新建一份
            entry = new TRCollectLikeEntry(postContentEntry);
            //更新db
            CollectLikeDao.getInstance().save(entry);
            // A new entry is cached whatever its flags, so a post first seen with like 0 and
            // collect 0 stays in memory until it is updated again or until reloadCache deletes its
            // row.
            CollectLikeCache.cacheEntry(entry);
        } else {
            // 存在，更新收藏点赞
            entry.setCollect(postContentEntry.getCollectStatus());
            entry.setLike(postContentEntry.getLikeStatus());
            //更新db
            CollectLikeDao.getInstance().save(entry);
            // 如果不是点赞也没有收藏，则从缓存中移除
            if (entry.getCollect() != 1 && entry.getLike() != 1) {
                // Only memory is evicted; the row saved above stays in the database with both
                // flags off until reloadCache deletes it.
                CollectLikeCache.removeEntry(entry);
            }
        }
    }

    /**
     * 重新装载点赞缓存信息
     */
    public static void reloadCache() {
        posts.clear();
        others.clear();
        List<TRCollectLikeEntry> records = CollectLikeDao.getInstance().queryAll();
        // A null or empty query result just leaves both arrays empty.
        if (null != records && records.size() > 0) {
            TRCollectLikeEntry entry;
            for (int i = 0; i < records.size(); i++) {
                entry = records.get(i);
                if (entry.getLike() == 1 || entry.getCollect() == 1) {
                    CollectLikeCache.cacheEntry(records.get(i));
                } else {
                    CollectLikeDao.getInstance().delete(entry);
                }
            }
        }
    }

    /**
     * 查找匹配的点赞收藏状态
     */
    public static TRCollectLikeEntry findByPost(final TRPostContentEntry postContentEntry) {
        return findEntry(postContentEntry.getDataType(), postContentEntry.getPostId());
    }

    /**
     * 查找匹配的点赞收藏状态
     */
    public static TRCollectLikeEntry findEntry(final Integer dataType, final Long postId) {
        // Unboxes dataType, so a null type throws; type 1 reads posts and every other value reads
        // others.
        if (dataType.intValue() == 1) {
            return posts.get(postId);
        } else {
            return others.get(postId);
        }
    }

    /**
     * 缓存点赞状态信息
     */
    public static void cacheEntry(final TRCollectLikeEntry entry) {
        // Entries without a post id cannot be keyed and are skipped; removeEntry applies the same
        // guard.
        if (null == entry.getPostId()) {
            return;
        }
        if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            posts.put(entry.getPostId(), entry);
        } else {
            others.put(entry.getPostId(), entry);
        }
    }

    /**
     * 破除缓存点赞状态信息
     */
    public static void removeEntry(final TRCollectLikeEntry entry) {
        if (null == entry.getPostId()) {
            return;
        }
        if (entry.getDataType().intValue() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            posts.remove(entry.getPostId());
        } else {
            others.remove(entry.getPostId());
        }
    }


    /**
     * 执行点赞
     *
     * @param fromServer       是否向服务器发送请求
     */
    public static void setLike(final Context context, final TRPostContentEntry postContentEntry,final boolean fromServer) {
        // The request goes out when fromServer is true or the post is being liked (status 1); an
        // unlike with fromServer false, e.g. status 0, skips the server and updates cache and
        // database directly.
        if (fromServer || postContentEntry.getLikeStatus() == 1) {
            ServerApi.setLikeState(context,
                    postContentEntry.getDataType(), postContentEntry.getPostId(), postContentEntry.getLikeStatus(), new ItemNotifier() {
                        @Override
                        public void notifyAndPost(ApiResponse response) {
                            super.notifyAndPost(response);
                            // 如果请求成功，更新状态
                            if (response.getCode() == 1000) {
                                updateFromPost(postContentEntry);
                            }
                        }

                        @Override
                        public void post(ApiResponse response) {
                            super.post(response);
                        }
                    });
        } else {
            updateFromPost(postContentEntry);
        }
    }

    public static void setCollect(final Context context, final TRPostContentEntry postContentEntry) {
        // The server is called every time; the local state follows only when the response code is
        // 1000.
        ServerApi.setCollectState(context, postContentEntry.getDataType(), postContentEntry.getPostId(), postContentEntry.getCollectStatus(), new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                // 如果请求成功，更新状态
                if (response.getCode() == 1000) {
                    updateFromPost(postContentEntry);
                }
            }
        });
    }

    /**
     * 清空缓存
     */
    public static void clearAll() {
        // Wipes every cached and stored like and collect record, unlike reloadCache, which keeps
        // rows that are still liked or collected.
        posts.clear();
        others.clear();
        // 清空所有缓存
        CollectLikeDao.getInstance().deleteAll();
    }
}
