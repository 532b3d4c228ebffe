package com.milavia.components.data;

import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.entry.TRMsgEntry;
import com.milavia.joga.database.TRMsgEntryDao;

import java.util.List;

/**
 * Official notices kept in the database with their read state; a notice is one row per id and time.
 */
public class MessageManager {
    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    private TRMsgEntryDao dao() {
        return ComponentInitializer.getDaoSession().getTRMsgEntryDao();
    }

    public void saveMessages(List<TRMsgEntry> messages) {
        dao().insertOrReplaceInTx(messages);
    }

    public void addReadMessage(TRMsgEntry message) {
        dao().insertOrReplace(message);
    }

    public List<TRMsgEntry> getAllMessages() {
        return dao().loadAll();
    }
}
