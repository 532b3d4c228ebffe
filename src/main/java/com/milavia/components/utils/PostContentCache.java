/*
 * Holds an in-memory index of post entries in two LongSparseArray maps keyed by post id. Entries
 * of type DATA_TYPE_VIDEO go into primaryPosts, and every other type goes into secondaryPosts.
 * reload empties both maps and refills them from PostCache.getPosts(14), and the lookup, put and
 * remove methods choose the map by data type the same way. uploadPost writes only to PostCache, so
 * the maps pick up saved entries only on a later reload.
 */
package com.milavia.components.utils;

import android.util.LongSparseArray;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.db.PostCache;

import java.util.List;

public class PostContentCache {
    private static LongSparseArray<TRPostContentEntry> primaryPosts = new LongSparseArray<>();
    private static LongSparseArray<TRPostContentEntry> secondaryPosts = new LongSparseArray<>();

    public static void reload() {
        primaryPosts.clear();
        secondaryPosts.clear();

        List<TRPostContentEntry> allPosts = PostCache.getInstance().getPosts(14);
        if (allPosts != null && allPosts.size() > 0) {
            // Walks the list from last to first, so when two entries share an id, the one earlier
            // in the list is put last and wins.
            for (int i = allPosts.size() - 1; i >= 0 ; i--) {
                TRPostContentEntry postEntry = allPosts.get(i);
                putPost(postEntry);
            }
        }
    }

    public static LongSparseArray<TRPostContentEntry> getPrimaryPosts() {
        return primaryPosts;
    }

    public static boolean hasPosts() {
        return primaryPosts.size() > 0 || secondaryPosts.size() > 0;
    }

    public static TRPostContentEntry getPost(TRPostContentEntry seenPost) {
        if (seenPost.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            return primaryPosts.get(seenPost.getPostId());
        } else {
            return secondaryPosts.get(seenPost.getPostId());
        }
    }

    public static TRPostContentEntry getPostById(Integer dataType, Long postId) {
        // A dataType of 1 selects the primary map and any other value the secondary; both
        // arguments are boxed, so a null dataType throws when unboxed.
        if (dataType == 1) {
            return primaryPosts.get(postId);
        } else {
            return secondaryPosts.get(postId);
        }
    }

    /**
     * Entries without an id are skipped, and an entry with an existing id replaces the stored one.
     * Any exception is swallowed, so one bad entry cannot stop the reload loop.
     */
    public static void putPost(TRPostContentEntry seenPost) {
        try {
            if (seenPost.getPostId() != null) {
                if (seenPost.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                    primaryPosts.put(seenPost.getPostId(), seenPost);
                } else {
                    secondaryPosts.put(seenPost.getPostId(), seenPost);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void removePost(TRPostContentEntry postEntry) {
        if (postEntry.getPostId() != null) {
            if (postEntry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                primaryPosts.remove(postEntry.getPostId());
            } else {
                secondaryPosts.remove(postEntry.getPostId());
            }
        }
    }

    /**
     * Saves the entry under the same 14 that reload reads, without changing either in-memory map.
     */
    public static void uploadPost(TRPostContentEntry postEntry) {
        PostCache.save(postEntry, 14);
    }
}
