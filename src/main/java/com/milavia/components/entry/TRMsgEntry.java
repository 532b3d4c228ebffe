/*
 * Mutable record for one notice. Gson fills it through the no-argument constructor, or the full
 * constructor sets every field at once. msgType, msgData and msgExtra are kept as raw strings, and
 * nothing here parses them. msgId, msgUserId and msgTime are ints, so their values must fit in 32
 * bits.
 */
package com.milavia.components.entry;

/**
 * One official notice: read from the server's official-message list by Gson and kept in the
 * message table (TRMsgEntryDao). Status 1 is unread, 2 read.
 */
public class TRMsgEntry {
    /**
     * Boxed Long, so an entry that has not been stored yet can hold no id; it is separate from the
     * server's msgId.
     */
    private Long id;
    private int msgId;
    private int msgUserId;
    private String msgType;
    private String msgData;
    private String msgExtra;
    private int msgTime;
    private int msgStatus;
    private String userName;
    private String userAvatar;

    public TRMsgEntry() {
    }

    /**
     * Takes every column in declaration order, from id to userAvatar, so a caller building a full
     * row must pass the arguments in that order.
     */
    public TRMsgEntry(Long id, int msgId, int msgUserId, String msgType, String msgData, String msgExtra, int msgTime, int msgStatus, String userName, String userAvatar) {
        this.id = id;
        this.msgId = msgId;
        this.msgUserId = msgUserId;
        this.msgType = msgType;
        this.msgData = msgData;
        this.msgExtra = msgExtra;
        this.msgTime = msgTime;
        this.msgStatus = msgStatus;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgUserId() {
        return msgUserId;
    }

    public void setMsgUserId(int msgUserId) {
        this.msgUserId = msgUserId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public String getMsgExtra() {
        return msgExtra;
    }

    public void setMsgExtra(String msgExtra) {
        this.msgExtra = msgExtra;
    }

    public int getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(int msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * Per the class rule, 2 marks a notice read; storing the entry through
     * MessageManager.addReadMessage then replaces the row with the same key.
     */
    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
