/*
 * Carries the update rules read from remote config. JsonBeanParser fills it from JSON, and Updater
 * and UpdateDialog then read it. Setters are matched by name against JSON keys, so renaming one
 * silently stops its key from being applied.
 */
package com.transsion.updater;

import android.support.annotation.Keep;

/**
 * Keeps the class and its members from being removed or renamed by code shrinking, since both the
 * name-based setter lookup and Gson's field mapping depend on those names.
 */
@Keep
public class UpdateInfo {
    private String updateContent;
    private int updateInterval;
    private int updateMinVer;
    private int updateMaxVer;
    /**
     * 1 posts a notification, and 2 shows a dialog. 3 shows a dialog that skips the frequency and
     * interval checks and quits the app on close. Any other value is only logged.
     */
    private int updateType;
    private int updateVer;
    private int updateFreq;
    private int updateLatestVer;
    private String updateUrl;
    // 渠道判断
    private String updateChannel;


    public void setUpdateChannel(String updateChannel) {
        this.updateChannel = updateChannel;
    }

    public String getUpdateChannel() {
        return updateChannel;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getUpdateMinVer() {
        return updateMinVer;
    }

    public void setUpdateMinVer(int updateMinVer) {
        this.updateMinVer = updateMinVer;
    }

    public int getUpdateMaxVer() {
        return updateMaxVer;
    }

    public void setUpdateMaxVer(int updateMaxVer) {
        this.updateMaxVer = updateMaxVer;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    public int getUpdateVer() {
        return updateVer;
    }

    public void setUpdateVer(int updateVer) {
        this.updateVer = updateVer;
    }

    public int getUpdateFreq() {
        return updateFreq;
    }

    public void setUpdateFreq(int updateFreq) {
        this.updateFreq = updateFreq;
    }

    public int getUpdateLatestVer() {
        return updateLatestVer;
    }

    public void setUpdateLatestVer(int updateLatestVer) {
        this.updateLatestVer = updateLatestVer;
    }
}
