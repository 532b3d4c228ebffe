/*
 * Holds process-wide static message state: a lookup keyed by message id and rebuilt from
 * MessageManager, a list that callers replace wholesale, and a type value. refreshMsgCache must
 * run before getMsgCache reflects the stored messages.
 */
package com.milavia.joga.helper;

import android.util.LongSparseArray;

import com.milavia.components.data.MessageManager;
import com.milavia.components.entry.TRMsgEntry;

import java.util.ArrayList;
import java.util.List;

public class MsgCache {
    private static LongSparseArray<TRMsgEntry> msgCache = new LongSparseArray<>();
    private static List<TRMsgEntry> msgList = new ArrayList<>();
    private static int msgType = 0;

    public static void setMsgType(int msgType) {
        MsgCache.msgType = msgType;
    }

    public static void setMsgList(List<TRMsgEntry> msgEntries){
        // Clearing first makes this call a replacement, not an append. A null argument makes
        // addAll throw.
        msgList.clear();
        msgList.addAll(msgEntries);
    }

    public static LongSparseArray<TRMsgEntry> getMsgCache() {
        return msgCache;
    }

    public static void refreshMsgCache(){
        // Clearing before the reload drops entries that were removed from storage. A null or empty
        // result leaves the cache empty.
        msgCache.clear();
        List<TRMsgEntry> allMessages = MessageManager.getInstance().getAllMessages();
        if(allMessages != null && allMessages.size() > 0){
            for(int i = 0; i < allMessages.size(); i++){
                // If two messages share an id, the later one in the list overwrites the earlier
                // one.
                msgCache.put(allMessages.get(i).getMsgId(), allMessages.get(i));
            }
        }
    }
}
