/*
 * Holds one post in a shared instance so screens can pass it along: setEntry overwrites the slot,
 * and getEntry returns the last post set, or null before any.
 */
package com.milavia.joga.manager;

import com.milavia.components.entry.TRPostContentEntry;

/**
 * 暂存一个动态数据，用于在页面之间传递
 */

public class PostEntryHolder {
    private TRPostContentEntry entry;

    public TRPostContentEntry getEntry() {
        return entry;
    }

    public void setEntry(TRPostContentEntry entry) {
        this.entry = entry;
    }

    private static PostEntryHolder instance;

    public static PostEntryHolder getInstance() {
        if (instance == null) {
            instance = new PostEntryHolder();
        }
        return instance;
    }
}
