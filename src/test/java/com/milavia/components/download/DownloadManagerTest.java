/*
 * Robolectric tests of DownloadManager against a MockWebServer on loopback: an image post's
 * attachments are saved, a text post is copied to the clipboard, and a video is paused and resumed
 * with a Range request. One listener, added in setUp and removed in tearDown, records the started
 * task, the finished task and the highest progress seen. The tests poll these values through
 * DataLayer.await until a condition holds.
 */
package com.milavia.components.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.funny.joga.R;
import com.milavia.components.DataLayer;
import com.milavia.components.db.PostCache;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRVideoEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving posts to the device: files fetched from a loopback server, paused and resumed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Serves its enqueued responses in request order, so the order of enqueue calls must match the
     * order of downloads.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Keeps the highest progress reported; a later, lower report never lowers it.
     */
    private final AtomicInteger maxProgress = new AtomicInteger();
    private final AtomicReference<DownloadTask> started = new AtomicReference<>();
    private final AtomicReference<DownloadTask> finished = new AtomicReference<>();
    private final DownloadManager.TaskListener listener = new DownloadManager.TaskListener() {
        @Override
        public void onTaskStarted(DownloadTask task) {
            started.set(task);
        }

        @Override
        public void onTaskProgress(DownloadTask task) {
            // Takes the max of the stored value and the new progress, so 40 then 30 still leaves
            // 40.
            maxProgress.accumulateAndGet(task.getDlProgress(), Math::max);
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            finished.set(task);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        DataLayer.start();
        DownloadManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        DownloadManager.getInstance().removeListener(listener);
        server.shutdown();
    }

    /**
     * Fills a deterministic pattern where byte i is (i * 31 + seed) truncated to 8 bits; seed 1
     * gives 1, 32, 63, and a different seed gives a different file.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    @Test
    public void anImageSetSavesEveryPictureWithProgressUpToAHundred() throws Exception {
        byte[] first = bytes(5000, 1);
        byte[] second = bytes(7000, 2);
        // The first body answers /a.webp and the second answers /b.webp, in attachment order.
        server.enqueue(new MockResponse().setBody(new Buffer().write(first)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(second)));
        TRImageTextEntry imageText = new TRImageTextEntry();
        imageText.setArticleInfo(new TRImageTextEntry.ArticleInfo());
        List<TRImageTextEntry.Attachment> attachments = new ArrayList<>();
        for (String name : Arrays.asList("/a.webp", "/b.webp")) {
            TRImageTextEntry.Attachment attachment = new TRImageTextEntry.Attachment();
            attachment.setUrl(server.url(name).toString());
            attachments.add(attachment);
        }
        imageText.setAttachments(attachments);
        // dataType 2 with the image-text entry in the eighth constructor slot, under post id 21.
        TRPostContentEntry post = new TRPostContentEntry(null, 2, null, 21L, 0, null, null, imageText, 0, 0, 0, 0);

        DownloadManager.getInstance().downloadPost(post, -1);
        // Blocks until onTaskFinished has fired once.
        DataLayer.await(() -> finished.get() != null);

        DownloadTask task = finished.get();
        // A finished task has code 100, and temp file i holds the bytes of attachment i.
        assertEquals(100, task.getCode());
        assertTrue(Arrays.equals(first, Files.readAllBytes(task.getUrlTempFile(0).toPath())));
        assertTrue(Arrays.equals(second, Files.readAllBytes(task.getUrlTempFile(1).toPath())));
        assertEquals(100, maxProgress.get());
        // A finished image save also shows up in list 14 as a completed image post.
        assertEquals(1, PostCache.getInstance().getCompletedPosts(14, TRPostContentEntry.DATA_TYPE_IMAGE).size());
    }

    /** Saving a text post copies its text; one without a title copies the text alone. */
    @Test
    public void savingATextPostWithoutTitleCopiesOnlyItsText() {
        // The article has content but no title.
        TRImageTextEntry article = new TRImageTextEntry();
        TRImageTextEntry.ArticleInfo info = new TRImageTextEntry.ArticleInfo();
        info.setArticleContent("Just the text");
        article.setArticleInfo(info);
        TRPostContentEntry post = new TRPostContentEntry(null, TRPostContentEntry.DATA_TYPE_TEXT, null, 41L, 0, null, null, article, 0, 0, 0, 0);

        // Copies the text to the system clipboard, and the primary clip holds the content alone.
        DownloadManager.getInstance().downloadArticle(post, R.string.c_);

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Just the text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPausedVideoResumesFromTheBytesAlreadySaved() throws Exception {
        byte[] video = bytes(200000, 3);
        // 200000 bytes at 4096 bytes per 20 ms is about 49 chunks, roughly one second, which
        // leaves time to pause mid-transfer.
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)).throttleBody(4096, 20, TimeUnit.MILLISECONDS));
        TRVideoEntry videoEntry = new TRVideoEntry();
        TRVideoEntry.VideoInfo info = new TRVideoEntry.VideoInfo();
        info.setVideoHighUrl(server.url("/v.mp4").toString());
        videoEntry.setVideoInfo(info);
        TRPostContentEntry post = new TRPostContentEntry(null, 1, null, 31L, 0, null, videoEntry, null, 0, 0, 0, 0);

        DownloadManager.getInstance().downloadPost(post, -1);
        // Waits until some progress arrives, so the pause lands after part of the file is on disk.
        DataLayer.await(() -> maxProgress.get() > 0);
        DownloadTask task = started.get();
        DownloadManager.getInstance().pauseTask(task);
        // A pause ends the task through onTaskFinished, with the task marked failed.
        DataLayer.await(() -> finished.get() != null);
        // Takes the first request off the server's queue, so the next takeRequest returns the
        // resumed one.
        server.takeRequest();
        assertTrue(finished.get().isFailed());
        long saved = finished.get().getDlSaveLength();
        assertTrue(saved > 0 && saved < video.length);

        // A 206 reply carrying only the bytes from the saved offset to the end of the file.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(video, (int) saved, video.length - (int) saved)));
        // Clears the first finish, so the await below waits for the resumed run.
        finished.set(null);
        DownloadManager.getInstance().toggleTask(task);
        DataLayer.await(() -> finished.get() != null);

        RecordedRequest resumed = server.takeRequest();
        // The resumed request asks from the saved length on; with 40960 bytes saved the header
        // reads bytes=40960-200000.
        assertEquals("bytes=" + saved + "-" + video.length, resumed.getHeader("RANGE"));
        assertEquals(100, finished.get().getCode());
        File file = finished.get().getTempFile();
        // The saved prefix plus the resumed tail must rebuild the whole video byte for byte.
        assertTrue(Arrays.equals(video, Files.readAllBytes(file.toPath())));
    }
}
