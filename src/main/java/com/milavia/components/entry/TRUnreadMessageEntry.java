/*
 * Gson target for the unread count; getData() is null if the response lacks data, and unreadMsgs
 * stays 0 when absent.
 */
package com.milavia.components.entry;

/**
 * The server's unread count: {"code":..,"data":{"unreadMsgs":..}}.
 */
public class TRUnreadMessageEntry {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int unreadMsgs;

        public int getUnreadMsgs() {
            return unreadMsgs;
        }
    }
}
