/*
 * Starts the app logged out and takes the first feed post. It then waits until JogaServer has
 * recorded that post as read and PreferenceStore holds a poll interval of 60. The static server
 * field lets the test ask the server directly through wasRead.
 */
package com.milavia.joga.activity;

import static com.milavia.joga.AppDriver.await;
import static com.milavia.joga.AppDriver.firstPostRow;
import static com.milavia.joga.AppDriver.startApp;
import static org.junit.Assert.assertFalse;

import com.funny.joga.R;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.utils.PreferenceStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.JogaServer;

/** Posts shown in the home feed are reported read on the poll timer, and the server's poll interval is kept. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {
    /**
     * Kept from fresh() so the test can ask what the app reported.
     */
    private static JogaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JogaServer.fresh();
    }

    @Test
    public void aPostSeenInTheFeedIsReportedReadAndTheServersIntervalIsApplied() {
        TRMainActivity main = startApp(7);
        TRPostContentEntry post = (TRPostContentEntry) firstPostRow(main).findViewById(R.id.jd).getTag();
        // The id comes from the video entry or the image-text entry, depending on the post's kind,
        // and is narrowed to int for wasRead.
        int id = post.isVideo() ? (int) post.getVideoEntry().getId() : (int) post.getImageTextEntry().getId();
        // Precondition: the stored interval must start away from 60, so that the later wait proves
        // the server's value was applied.
        assertFalse(PreferenceStore.getPostInterval() == 60);

        await(() -> server.wasRead(id) && PreferenceStore.getPostInterval() == 60);
    }
}
