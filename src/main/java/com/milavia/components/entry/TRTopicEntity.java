/*
 * Groups three lists: banner entries, recommended topic entries and normal topic entries. Each
 * setter stores the list it is given without copying, and nothing here initializes a list, so each
 * getter returns null until its setter has been called.
 */
package com.milavia.components.entry;

import java.util.List;

public class TRTopicEntity {

    private List<TRBannerEntry> mBannerList;
    private List<TRRmdEntry> mRmdList;
    private List<TRTopicEntry> mNormalTopicList;

    public List<TRBannerEntry> getBannerList() {
        return mBannerList;
    }

    public void setBannerList(List<TRBannerEntry> bannerList) {
        mBannerList = bannerList;
    }

    public List<TRRmdEntry> getRmdList() {
        return mRmdList;
    }

    public void setRmdList(List<TRRmdEntry> rmdList) {
        mRmdList = rmdList;
    }

    public List<TRTopicEntry> getNormalTopicList() {
        return mNormalTopicList;
    }

    public void setNormalTopicList(List<TRTopicEntry> normalTopicList) {
        mNormalTopicList = normalTopicList;
    }
}
