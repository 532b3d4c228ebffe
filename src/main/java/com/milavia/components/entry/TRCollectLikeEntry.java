/*
 * Record of a post's like and collect state, with an id, post id, data type and time. It can be
 * filled from a TRPostContentEntry. Its static helpers produce independent copies, optionally with
 * the id cleared.
 */
package com.milavia.components.entry;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TRCollectLikeEntry {
    private Long id;
    private Long postId;
    private Integer dataType;
    private int like;
    private int collect;
    private long time;

    public TRCollectLikeEntry() {
    }

    /**
     * Copies post id, data type, collect and like status only; id stays null and time stays 0.
     */
    public TRCollectLikeEntry(TRPostContentEntry entry) {
        setPostId(entry.getPostId());
        setDataType(entry.getDataType());
        setCollect(entry.getCollectStatus());
        setLike(entry.getLikeStatus());
    }


    public TRCollectLikeEntry(Long id, Long postId, Integer dataType, int like, int collect, long time) {
        this.id = id;
        this.postId = postId;
        this.dataType = dataType;
        this.like = like;
        this.collect = collect;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    /**
     * Builds a new list in input order; withId keeps each id, otherwise every copy has a null id.
     * An empty input gives an empty list.
     */
    public static List<TRCollectLikeEntry> copyList(List<TRCollectLikeEntry> entries, boolean withId) {
        List<TRCollectLikeEntry> list = new ArrayList<>();
        for (TRCollectLikeEntry entry : entries) {
            if (withId) {
                list.add(copy(entry));
            } else {
                list.add(copyNoId(entry));
            }
        }
        return list;
    }

    public static TRCollectLikeEntry copyNoId(TRCollectLikeEntry entry) {
        TRCollectLikeEntry rs = copy(entry);
        rs.setId(null);
        return rs;
    }

    /**
     * Copies by serializing to JSON with Gson and parsing back, so the result is a separate object
     * with the same field values; a new Gson is built on each call.
     */
    public static TRCollectLikeEntry copy(TRCollectLikeEntry entry) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(entry), TRCollectLikeEntry.class);
    }
}
