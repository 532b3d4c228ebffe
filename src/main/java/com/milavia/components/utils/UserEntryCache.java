/*
 * Caches user entries in a static SparseArray keyed by numeric user id, replacing any earlier
 * entry with the same id.
 */
package com.milavia.components.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.milavia.components.entry.TRUserEntry;

public class UserEntryCache {

    static SparseArray<TRUserEntry> entries = new SparseArray<>();


    public static void cacheUserEntry(TRUserEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.getUserId())) {
            return;
        }
        entries.put(Integer.valueOf(entry.getUserId()), entry);
    }

}
