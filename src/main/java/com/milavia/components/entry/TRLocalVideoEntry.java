/*
 * Describes one local video for a picker: path, id, byte size, checked and camera flags, and a
 * duration formatted as minutes and seconds when it is set. hashCode and toString are built from
 * the id and path.
 */
package com.milavia.components.entry;

public class TRLocalVideoEntry{

    private String mVideoPath;

    private String mDuration;

    private int  mVideoId;

    private long mVideoSize;

    private boolean mChecked = false;

    private boolean mIsCamera = false;

    public long getVideoSize() {
        return mVideoSize;
    }

    public void setVideoSize(long videoSize) {
        mVideoSize = videoSize;
    }

    public boolean isCamera() {
        return mIsCamera;
    }

    public void setCamera(boolean camera) {
        mIsCamera = camera;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoId(int id) {
        mVideoId = id;
    }

    public int getVideoId() {
        return mVideoId;
    }

    /**
     * Expects milliseconds as a decimal string; a null or non-numeric value makes parseInt throw
     * NumberFormatException before anything is stored.
     */
    public void setDuration(String duration) {
        mDuration = getTimeShort(duration);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public String getDuration() {
        return mDuration;
    }

    /**
     * Integer division drops leftover milliseconds. Example: "125999" gives 125 s, so m=2 and s=5
     * and the result is "02:05". Minutes are never wrapped into hours, so "3600000" gives "60:00".
     */
    private String getTimeShort(String time) {
        String timeShort;
        int length = Integer.parseInt(time);
        length = length / 1000;
        int m = length / 60;
        int s = length % 60;
        timeShort = String.format("%1$02d:%2$02d", m, s);
        return timeShort;
    }

    /**
     * Adds the id to the path's hash, so the path must be set before the entry is hashed, or a
     * NullPointerException follows.
     */
    @Override
    public int hashCode() {
        return mVideoId + mVideoPath.hashCode();
    }

    @Override
    public String toString() {
        return "LocalVideo{" +
                "mVideoId=" + mVideoId +
                ", mVideoPath='" + mVideoPath + '\'' +
                ", mDuration='" + mDuration + '\'' +
                '}';
    }
}
