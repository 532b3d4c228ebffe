/*
 * Forwards loaded content to TRFirebaseMessagingService.pushPostContent with code 202, but only
 * when the content is non-null and is a video.
 */
package com.milavia.joga.push;

import com.milavia.components.download.PostContentListener;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.joga.service.TRFirebaseMessagingService;

public class VideoDownloadListener implements PostContentListener {

    @Override
    public void onContentLoaded(final TRPostContentEntry data) {
        if (data != null && data.isVideo()) {
            TRFirebaseMessagingService.pushPostContent(data, 202);
        }
    }
}
