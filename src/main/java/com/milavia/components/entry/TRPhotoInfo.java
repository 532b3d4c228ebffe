/*
 * Describes one image in a post's photo set by its index and the total count, and links it to the
 * attachment and post that own it. The constructor matches the attachment's download state to the
 * local file, so a viewer starts from the right state.
 */
package com.milavia.components.entry;

public class TRPhotoInfo {
    int position;
    int totalCount;
    TRImageTextEntry.Attachment attachment;
    TRPostContentEntry postContentEntry;

    public TRPhotoInfo(int position, int totalCount, TRImageTextEntry.Attachment attachment, TRPostContentEntry postContentEntry) {
        this.position = position;
        this.totalCount = totalCount;
        this.attachment = attachment;
        this.postContentEntry = postContentEntry;
        // When the picture is already on disk the status is forced to 3; otherwise the current
        // status is kept. In both cases the progress is reset to 0.
        if (null != attachment) {
            boolean isLocalPicExist =  isLocalPicExist();
            // 3: download finished
            attachment.setDownStatus(isLocalPicExist? 3: attachment.getDownStatus());
            attachment.setProgress(0);
        }
    }

    public boolean isLocalPicExist(){
        // Checks for the local file at this position; with no post entry the result is false.
        return null != postContentEntry && null != postContentEntry.getImageTextEntry().getLocalPicFile(position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public TRImageTextEntry.Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(TRImageTextEntry.Attachment attachment) {
        this.attachment = attachment;
    }

    public TRPostContentEntry getPostContentEntry() {
        return postContentEntry;
    }

    public void setPostContentEntry(TRPostContentEntry postContentEntry) {
        this.postContentEntry = postContentEntry;
    }

    @Override
    public String toString() {
        return "TRPhotoInfo{" +
                "position=" + position +
                ", totalCount=" + totalCount +
                ", attachment=" + attachment +
                ", postContentEntry=" + postContentEntry +
                '}';
    }
}
