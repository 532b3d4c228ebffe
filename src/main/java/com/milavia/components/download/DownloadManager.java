/*
 * Runs post downloads for the app: it builds a task from a post, queues it on a two-thread pool,
 * streams one video file or a set of image files to disk, and settles the task's status, database
 * row and cached post state. The path is downloadPost to createTask to addTask to execTask, which
 * calls downloadImages or downloadFromNetwork, and then finishTask. Tasks are kept in the shared
 * DownloadTaskStore.taskMap under keys such as "video_<postId>", and in TaskDbManager. Workers
 * write each outcome as a numeric code on the task, and finishTask maps that code to a status.
 * Listener callbacks are mostly posted to the main thread through mainHandler, so that finishTask
 * always sees a code the worker has already written.
 */
package com.milavia.components.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.milavia.components.api.ServerApi;
import com.milavia.components.db.TaskDbManager;
import com.milavia.components.db.PostCache;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.network.NetworkManager;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PostContentCache;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载的主要流程
 * 创建下载任务 --> addTask --> execTask --> downloadFromNetwork/downloadImages --> finishTask
 * <p>
 * 任务状态通过缓存和数据库管理
 */
public class DownloadManager {
    /**
     * Lazily created single instance; getInstance is synchronized, so two threads calling it
     * together cannot build two managers with separate listener lists.
     */
    private static DownloadManager instance;
    /**
     * Bound to the main looper, so progress, start and finish callbacks from worker threads reach
     * listeners on the UI thread.
     */
    private Handler mainHandler;//用于回调UI更新
    /**
     * Core and maximum sizes are both 2 and the deque is unbounded, so the pool never grows past
     * two workers and the keep-alive value does not end any thread; a third task waits in the
     * queue until a worker frees up.
     */
    private static final ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(
            2, //核心线程数
            2,  //最大线程数
            100, //线程的超时时间，当线程数多于核心线程数，经过这个超时时间如果线程还没有任务，则终止
            TimeUnit.MICROSECONDS,//时间的单位
            new LinkedBlockingDeque<Runnable>(),//一个阻塞队列，此处使用双向队列，LinkedBlocking是个容量无限大的队列
            new ThreadFactory() {
                // Counter shared by every thread the factory makes, so the pool's threads are
                // named "download thread #1", "#2" and so on in creation order.
                private AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {//实现线程池中线程创建的接口
                    return new Thread(r, "download thread #" + threadNumber.getAndIncrement());
                }
            });

    // 多个下载任务，用于管理
    private HashMap<String, DownloadTask> taskMap;

    /**
     * Plain ArrayList with no locking of its own; the notify methods iterate it while holding the
     * manager's monitor.
     */
    private ArrayList<TaskListener> listeners;
    private ClipboardManager clipboardManager;
    /**
     * Single callback slot that setListener overwrites; finishTask calls it only when
     * task.isDownloading() is true after the task ends.
     */
    private PostContentListener mPostListen;

    /**
     * The task map is not owned here: it is the static map in DownloadTaskStore, so tasks loaded
     * or removed elsewhere show up in downloadPost's lookups.
     */
    private DownloadManager() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.taskMap = DownloadTaskStore.taskMap;
        this.listeners = new ArrayList<>();
    }

    /**
     * First call creates the manager together with its main-thread Handler and empty listener
     * list.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Looked up once from the application context and reused; copyToClipboard skips both the copy
     * and the toast when this returns null.
     */
    public ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppState.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    /**
     * Replaces any earlier listener instead of adding to it.
     */
    public void setListener(PostContentListener mPostListen) {
        this.mPostListen = mPostListen;
    }

    /**
     * Puts the text on the clipboard as plain text under the label "text", then shows the string
     * resource msgId as a toast.
     */
    public void copyToClipboard(String url, int msgId) {
        ClipData clipData = ClipData.newPlainText("text", url);
        ClipboardManager clipboardManager = getClipboardManager();
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showToastResWithDuration(AppState.getApplication(), msgId, 0);
        }
    }

    /**
     * 复制当前文章内容到粘贴板
     *
     * @param postEntry
     */
    public void downloadArticle(TRPostContentEntry postEntry, int msgId) {
        // 文章： 复制当前标题和内容
        if (postEntry.getDataType() == TRPostContentEntry.DATA_TYPE_TEXT) {
            // Only text posts do anything here: nothing is fetched, the title and body are copied
            // as one string, and a task that is already finished is reported straight to
            // listeners. It never goes through the queue, the task map or TaskDbManager.
            TRImageTextEntry imageTextEntry = postEntry.getImageTextEntry();
            if (imageTextEntry != null && imageTextEntry.getArticleInfo() != null) {
                String title = imageTextEntry.getArticleInfo().getArticleTitle();
                String content = imageTextEntry.getArticleInfo().getArticleContent();
                // A null title becomes an empty prefix, so a post titled "Hi" with body "there"
                // copies "Hithere" with no separator.
                copyToClipboard((title == null ? "" : title) + content, msgId);
            }
            // The copy is saved instead of postEntry, so setting progress 0 and save status 3 does
            // not change the object the caller still holds.
            TRPostContentEntry saveEntry = TRPostContentEntry.copy(postEntry);
            saveEntry.setDlProgress(0);
            saveEntry.setSaveStatus(3);
            // 静默保存到历史和下载记录库。
            PostCache.save(saveEntry, 14);
            PostCache.save(saveEntry, 11);
            // The task is built only to carry status 3 and code 100 to listeners, the same pair
            // finishTask sets on a successful download, so the UI can treat the copy as a finished
            // download.
            DownloadTask dlTask = new DownloadTask(postEntry.getPostId(), postEntry.getDataType(), 10);
            dlTask.setStatus(3);
            dlTask.setCode(100);
            notifyTaskFinish(dlTask);
            // 上报
            ServerApi.reportArticleDownload(AppState.getApplication(), postEntry.getPostId(), null);
        }
    }


    /**
     * 视频作品详情页的下载
     *
     * @param postEntry
     */
    public void download(TRPostContentEntry postEntry) {
        // 视频或文字按钮
        downloadPost(postEntry, -1);
    }

    /**
     * 下载入口的前置检查
     *
     * @param postEntry
     * @param currentPosition 传递 多图文的索引， 大于等于0有效
     */
    public void downloadPost(TRPostContentEntry postEntry, int currentPosition) {
        // A task already in the map for this post is reused, so tapping again while a download is
        // queued, paused or in one of the end states is ignored. Only in other states is the task
        // saved and queued again.
        if (postEntry == null) {
            return;
        }
        logDownload("downloadPost imgPos = " + currentPosition + " " + postEntry.getPostId() + " " + postEntry.getDataType());
        TRPostContentEntry saveEntry = TRPostContentEntry.copy(postEntry);
        // entryKey and taskKey build the same string, so a post with data type video and id 42
        // finds the task stored under "video_42".
        DownloadTask downloadTask = taskMap.get(entryKey(postEntry));
        //如果没有下载记录创建
        if (null == downloadTask) {
            // createTask can return null when the post is neither video nor image, or when
            // currentPosition is past the last attachment; the null check below then ends the call
            // with nothing saved or reported.
            downloadTask = createTask(saveEntry, currentPosition);
        }
        logDownload("downloadPost downloadTask = " + downloadTask);
        if (null != downloadTask) {
            if (downloadTask.isStatus8() || downloadTask.isWaiting()) {
                return;
            }
            if (downloadTask.isStatus9() || downloadTask.isStatus10()) {
                return;
            }

            // The same copy is written to cache slots 14 and 11; finishTask later rewrites both
            // slots with the final status.
            PostCache.save(saveEntry, 14);
            PostCache.save(saveEntry, 11);
            // 记录添加时间
            downloadTask.setAddTime(System.currentTimeMillis());
            logDownload("downloadPost addTask saveToDb history&download");
            //第一次加入任务队列
            addTask(downloadTask);

            // 上报
            if (saveEntry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
                ServerApi.reportVideoDownload(AppState.getApplication(), saveEntry.getPostId(), null);
            } else {
                ServerApi.reportArticleDownload(AppState.getApplication(), saveEntry.getPostId(), null);
            }
        }
    }

    /**
     * 根据作品创建下载任务
     *
     * @param postEntry
     * @param currentPosition
     * @return
     */
    private DownloadTask createTask(TRPostContentEntry postEntry, int currentPosition) {
        // Chooses the task kind passed as the third DownloadTask argument. A video, a
        // single-attachment post, or one chosen image index gives 10 with one dlUrl. A post with
        // zero or several attachments and no index gives 11 with a dlUrls list.
        DownloadTask downloadTask = null;
        //视频作品
        if (postEntry.isVideo()) {
            downloadTask = new DownloadTask(postEntry.getPostId(), postEntry.getDataType(), 10);
            // Only the high-quality video URL is used, with the description as title and the
            // thumbnail as cover.
            downloadTask.setDlUrl(postEntry.getVideoEntry().getVideoInfo().getVideoHighUrl());
            downloadTask.setTitle(postEntry.getVideoEntry().getVideoInfo().getVideoDesc());
            downloadTask.setCoverUrl(postEntry.getVideoEntry().getVideoInfo().getVideoThumbnail());
        }
        //文章下载
        else if (postEntry.isImage()) {
            TRImageTextEntry.ArticleInfo articleInfo = postEntry.getImageTextEntry().getArticleInfo();
            //标题为空时使用文章内容
            String articleTitle = articleInfo.getArticleTitle();
            // A blank or null title falls back to the article text, so listeners always get some
            // label when the body has one.
            if (StringUtils2.isBlankOrNull(articleTitle)) {
                articleTitle = articleInfo.getArticleContent();
            }

            List<TRImageTextEntry.Attachment> attachmentList = postEntry.getImageTextEntry().getAttachments();
            int imageSize = attachmentList.size();
            //如果没有传当前图片index 默认下载全部
            if (currentPosition < 0) {
                // 单图
                if (imageSize == 1) {
                    downloadTask = new DownloadTask(postEntry.getPostId(), postEntry.getDataType(), 10);
                    downloadTask.setDlUrl(attachmentList.get(0).getUrl());
                    downloadTask.setTitle(articleTitle);
                    downloadTask.setCoverUrl(postEntry.getImageTextEntry().getArticleInfo().getArticleThumbnail());
                }
                // 多图
                else {
                    // This branch also takes zero attachments, which gives an empty URL list;
                    // downloadImages then ends with code 106.
                    downloadTask = new DownloadTask(postEntry.getPostId(), postEntry.getDataType(), 11);
                    ArrayList<String> urls = new ArrayList<>();
                    for (TRImageTextEntry.Attachment attachment : attachmentList) {
                        urls.add(attachment.getUrl());
                    }
                    downloadTask.setDlUrls(urls);
                    downloadTask.setTitle(articleTitle);
                    downloadTask.setCoverUrl(postEntry.getImageTextEntry().getArticleInfo().getArticleThumbnail());
                }
            }
            //传入当前图片index 默认单图下载
            else {
                // A position past the end, such as 5 with three attachments, leaves downloadTask
                // null, so no task is created.
                if (currentPosition < imageSize) {
                    downloadTask = new DownloadTask(postEntry.getPostId(), postEntry.getDataType(), 10);
                    downloadTask.setDlUrl(attachmentList.get(currentPosition).getUrl());
                    downloadTask.setTitle(articleTitle);
                    // Recording the index tells later code which image of the set this
                    // single-image task refers to.
                    downloadTask.setImagePos(currentPosition);
                    downloadTask.setCoverUrl(postEntry.getImageTextEntry().getArticleInfo().getArticleThumbnail());
                }
            }
        }
        return downloadTask;
    }

    /**
     * 加入到下载队列，没任务就立即执行
     *
     * @param task
     */
    private synchronized void addTask(DownloadTask task) {
        // Synchronized so that the pool check, the database save and the map insert for one task
        // are not interleaved with another addTask. Each task is then handed to the executor, and
        // a worker runs execTask.
        logDownload("addTask " + task);
        if (null != task) {
            // resetState runs before the status is set, so a task being re-added after a failure
            // or pause starts from a fresh state.
            task.resetState();
            //如果当前线程池已满
            if (downloadExecutor.getActiveCount() == 2) {
                task.setStatus(4);
            } else {
                task.setStatus(1);
            }
            // Saved before the map insert and the listener call, so a listener that reads the
            // database sees the row.
            TaskDbManager.getInstance().saveTask(task);
            taskMap.put(taskKey(task), task);
            // Runs on the caller's thread, not through mainHandler, unlike the start, progress and
            // finish callbacks.
            notifyTaskAdd(task);
            logDownload("addTask thread_pool execute " + task);
            downloadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Video tasks refresh their progress before running, so a resumed download
                    // starts its reported progress from the bytes already on disk.
                    if(task.isVideoType()){
                        task.updateProgress();
                    }
                    // Set again when a worker actually picks up the task. This overrides the
                    // waiting status from addTask, but not a pause (8) or remove (10) made while
                    // the task was queued: execTask then ends it.
                    if (!task.isStatus8() && !task.isStatus10()) {
                        task.setStatus(1);
                    }
                    // Posted rather than called, so listeners get onTaskStarted on the main thread
                    // while this worker goes straight into the blocking download.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyTaskStart(task);
                        }
                    });
                    execTask(task);
                }
            });
        }
    }

    /**
     * Groups image and text posts under "article_" because both kinds download through the same
     * task family. Any other data type gets "other_" so it cannot collide with them.
     */
    private String taskKey(DownloadTask downloadTask) {
        if (downloadTask.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            return "video_" + downloadTask.getPostId();
        } else if (downloadTask.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE || downloadTask.getDataType() == TRPostContentEntry.DATA_TYPE_TEXT) {
            return "article_" + downloadTask.getPostId();
        } else {
            return "other_" + downloadTask.getPostId();
        }
    }

    private String entryKey(TRPostContentEntry postContentEntry) {
        if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_VIDEO) {
            return "video_" + postContentEntry.getPostId();
        } else if (postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE || postContentEntry.getDataType() == TRPostContentEntry.DATA_TYPE_TEXT) {
            return "article_" + postContentEntry.getPostId();
        } else {
            return "other_" + postContentEntry.getPostId();
        }
    }

    //======================================外部任务控制相关=================================================

    /**
     * 切换下载任务
     *
     * @param task
     */
    public void toggleTask(DownloadTask task) {
        // The checks are ordered: isStatus8 and the isStatus9/isStatus10 cases are ignored before
        // anything else. Failed, isStatus6 and retrying tasks go back through addTask, which
        // resets them, and a waiting task is paused.
        logDownload("toggleTask " + task);
        if (task.isStatus8()) {
            return;
        }
        if (task.isStatus9() || task.isStatus10()) {
            return;
        }
        if (task.isFailed()) {
            getInstance().addTask(task);
            SaveFailureReporter.logEvent("downloads_pause_continue_click");
        } else if (task.isStatus6()) {
            getInstance().addTask(task);
        } else if (task.isWaiting()) {
            getInstance().pauseTask(task);
            SaveFailureReporter.logEvent("downloads_pause_click");
        } else if (task.isRetrying()) {
            getInstance().addTask(task);
            SaveFailureReporter.logEvent("downloads_failed_continue_click");
        }
    }

    /**
     * 暂停任务
     *
     * @param task
     */
    public void pauseTask(DownloadTask task) {
        // Only sets the flag: a task still in the queue ends with code 102 when execTask starts
        // it, and a running task ends at its next 2048-byte chunk, when the read loop checks
        // isStatus8.
        task.setStatus(8);
        logDownload("pauseTask " + task);
    }

    /**
     * 将该任务移除队列
     *
     * @param task
     */
    public void removeTask(DownloadTask task) {
        // Tasks that are waiting or in states 8, 9 or 10 are only flagged 10 and dropped from the
        // database. Any other task goes straight to finishTask with code 103, which deletes it,
        // removes it from the map and sets status 7 on this caller's thread.
        logDownload("removeTask " + task);
        if (task.isWaiting() || task.isStatus8() || task.isStatus9() || task.isStatus10()) {
            task.setStatus(10);
            TaskDbManager.getInstance().deleteTask(task);
        } else {
            task.setCode(103);
            finishTask(task);
        }
    }

    //=================================================================下载任务实现==================================================================================

    /**
     * 执行下载任务，
     *
     * @param task
     */
    private void execTask(final DownloadTask task) {
        // Runs on a pool thread. It records the start time, turns flags set while the task waited
        // into result codes, runs the matching download with retries, and always posts finishTask
        // to the main thread, even for a null task.
        logDownload("execTask " + Thread.currentThread() + " task = " + task);
        if (null != task) {
            long startTime = System.nanoTime();
            // 0 不作为有效时间
            if (startTime == 0L) {
                startTime += 1L;
            }
            // Session length counts only bytes moved in this run, so it is reset before any
            // attempt; retries inside the loops below keep adding to it.
            task.ensureExtra().setSessionLength(0L);
            task.ensureExtra().setStartTime(startTime);
            boolean connected = NetworkUtils.isConnected(AppState.getApplication());
            //网络不通，撤销下载
            if (!connected) {
                // The network is checked before the status flags, so a paused or removed task
                // started while offline ends with 107, not 102 or 103.
                task.setCode(107);
            }
            //任务之前就被标记为移除
            else if (task.isStatus6() || task.isStatus9()) {
                task.setCode(101);
            }
            //任务之前就标记为失败
            else if (task.isFailed() || task.isStatus8()) {
                task.setCode(102);
            }
            //任务之前就被标记为取消
            else if (task.isStatus7() || task.isStatus10()) {
                task.setCode(103);
            }
            //图集下载
            else if (task.isArticleType()) {
                do {
                    downloadImages(task);
                }
                while (needRetry(task));
            }
            //视频下载
            else if (task.isVideoType()) {
                do {
                    downloadFromNetwork(task);
                }
                while (needRetry(task));
            } else {
                task.setCode(114);
            }
        }
        //回到主线程
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 结束任务
                finishTask(task);
            }
        });
    }

    /**
     * Allows at most three extra attempts: the count goes 0 to 1, 2, 3, and on the fourth call it
     * is already 3 and the answer is false. The count goes up even when the code is not retryable,
     * and nothing here resets it. Codes 100, 101, 102, 103, 106, 107 and 113 are never retried;
     * any other code, such as 104 or 108, is.
     */
    private boolean needRetry(DownloadTask task) {
        int retryCount = task.ensureExtra().getRetryCount();
        logDownload("needRetryTask retryCount = " + retryCount + " " + task.getCode());
        if (retryCount >= 3) {
            return false;
        } else {
            task.ensureExtra().setRetryCount(retryCount + 1);
            int resultCode = task.getCode();
            if (resultCode != 101
                    && resultCode != 102
                    && resultCode != 103
                    && resultCode != 100
                    && resultCode != 113
                    && resultCode != 106
                    && resultCode != 107) {
                return true;
            }
            return false;
        }
    }

    /**
     * 下载 或 断点续传
     *
     * @param task
     */
    private void downloadFromNetwork(DownloadTask task) {
        {
            // Each early return leaves a result code on the task for needRetry and finishTask.
            // saveFile is the file being written; only a complete download is renamed to tempFile,
            // so an existing tempFile means the work is already done (113).
            boolean connected = NetworkUtils.isConnected(AppState.getApplication());
            if (!connected) {
                task.setCode(107);
                return;
            }
            //没有地址
            if (StringUtils2.isBlankOrNull(task.getDlUrl())) {
                task.setCode(106);
                return;
            }

            //如果是复制asset
            if (task.getDlUrl().startsWith("asset:///")) {
                copyAsset(task);
                return;
            }

            File saveFile = task.getSaveFile();
            File tempFile = task.getTempFile();
            if (saveFile == null || tempFile == null) {
                task.setCode(112);
                return;
            }

            //文件存在 无需保存
            if (tempFile.exists()) {
                task.setCode(113);
                return;
            }
            // Resuming needs both a known total and some bytes already saved. For example, 1000 of
            // 5000 bytes sends "bytes=1000-5000" and appends to saveFile.
            boolean continueDownload = task.getDlTotalLength() > 0 && task.getDlSaveLength() > 0;

            Request request;
            ResponseBody body = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                if (!saveFile.exists() && !saveFile.createNewFile()) {
                    task.setCode(110);
                    return;
                }
                Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(task.getDlUrl());
                if (continueDownload) {
                    logDownload("continueDownload = " + continueDownload);
                    reqBuilder.addHeader("RANGE", "bytes=" + task.getDlSaveLength() + "-" + task.getDlTotalLength());
                }

                request = reqBuilder.build();
                // A non-2xx response is closed here and ends with 104, which needRetry treats as
                // retryable.
                Response client = NetworkManager.getClient().newCall(request).execute();
                if (!client.isSuccessful()) {
                    client.close();
                    task.setCode(104);
                    return;
                }
                body = client.body();
                if (body == null) {
                    task.setCode(105);
                    return;
                }

                if (!continueDownload) {
                    // On a fresh download the server's content length becomes the total, and it is
                    // saved at once so that a later resume can build its Range header from it.
                    task.setDlTotalLength(body.contentLength());
                    //更新数据库总大小
                    TaskDbManager.getInstance().saveTask(task);
                }

                // Body length 0 or less (unknown or empty), or a file already holding the full
                // total, ends with 111 and nothing is written.
                if (body.contentLength() > 0 && task.getDlSaveLength() < task.getDlTotalLength()) {
                    // 续传时追加写入
                    os = new FileOutputStream(saveFile, continueDownload);
                    is = body.byteStream();

                    int len = 0;
                    byte[] temp = new byte[2048];
                    while ((len = is.read(temp)) != -1) {
                        // Flags are checked once per chunk, before writing, so a pause or remove
                        // stops the transfer within one 2048-byte read. The partial saveFile is
                        // kept, and for a pause it can be resumed.
                        if (task.isFailed() || task.isStatus8()) {
                            task.setCode(102);
                            return;
                        }
                        if (task.isStatus6() || task.isStatus9()) {
                            task.setCode(101);
                            return;
                        }
                        if (task.isStatus7() || task.isStatus10()) {
                            task.setCode(103);
                            return;
                        }
                        os.write(temp, 0, len);
                        task.setDlSaveLength(task.getDlSaveLength() + len);
                        //统计本次下载的长度
                        task.ensureExtra().setSessionLength(task.ensureExtra().getSessionLength() + len);
                        //计算百分比
                        task.setDlProgress((int) (task.getDlSaveLength() * 100 / task.getDlTotalLength()));
                        //通知进度更新
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyTaskProgress(task);
                            }
                        });
                    }
                    os.flush();
                    // The rename is what marks the file complete; if it fails the task ends with
                    // 109 and the finished bytes stay under saveFile's name.
                    if (saveFile.renameTo(tempFile)) {
                        task.setCode(100);
                        //触发媒体库更新
                        scanMediaFile(tempFile);
                    } else {
                        task.setCode(109);
                    }
                    body.close();
                } else {
                    // 文件下载异常
                    task.setCode(111);
                }
            } catch (Exception e) {
                // 更新下载异常
                task.setCode(108);
                // Any exception, including network read errors, ends with 108 and keeps its
                // message for the failure report in finishTask.
                task.setErrMsg(e.getMessage());
            } finally {
                // The streams and body are closed in every case, including the early returns
                // inside the read loop.
                MiscUtils.closeQuietly(is);
                MiscUtils.closeQuietly(os);
                if (body != null) {
                    body.close();
                }
            }
        }
    }

    /**
     * 资产文件直接复制给缓存
     *
     * @param task
     */
    private void copyAsset(DownloadTask task) {
        // Follows the same write-then-rename and progress steps as downloadFromNetwork, without a
        // resume or a network call. The asset is opened before the file checks, so a missing asset
        // ends with 108 through the catch.
        String url = task.getDlUrl().replace("asset:///", "");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = AppState.getApplication().getResources().getAssets().open(url);
            File saveFile = task.getSaveFile();
            File tempFile = task.getTempFile();
            if (saveFile == null || tempFile == null) {
                task.setCode(112);
                return;
            }
            if (tempFile.exists()) {
                task.setCode(113);
                return;
            }
            os = new FileOutputStream(saveFile);
            //更新下载总大小
            task.setDlTotalLength(is.available());
            int len = 0;
            byte[] temp = new byte[2048];
            while ((len = is.read(temp)) != -1) {
                os.write(temp, 0, len);
                task.setDlSaveLength(task.getDlSaveLength() + len);
                //统计本次下载的长度
                task.ensureExtra().setSessionLength(task.ensureExtra().getSessionLength() + len);
                //计算百分比
                task.setDlProgress((int) (task.getDlSaveLength() * 100 / task.getDlTotalLength()));
                //通知进度更新
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTaskProgress(task);
                    }
                });
            }
            os.flush();
            if (saveFile.renameTo(tempFile)) {
                task.setCode(100);
                //触发媒体库更新
                scanMediaFile(tempFile);
            } else {
                task.setCode(109);
            }
        } catch (Exception e) {
            task.setCode(108);
            task.setErrMsg(e.getMessage());
        } finally {
            MiscUtils.closeQuietly(is);
            MiscUtils.closeQuietly(os);
        }
    }

    /**
     * 下载图集，一组图集可以走多图下载，可能会有单图，可能有多图
     *
     * @param task
     */
    private void downloadImages(DownloadTask task) {
        {
            // Downloads each URL of the set in turn into its own save file and final file.
            // Per-image outcomes go into results, and one task code is derived from them at the
            // end. Cancel flags and a missing body length return at once with a single code
            // instead.
            boolean connected = NetworkUtils.isConnected(AppState.getApplication());
            if (!connected) {
                task.setCode(107);
                return;
            }
            List<String> dlUrls = task.getDlUrls();
            if (dlUrls == null || dlUrls.size() <= 0) {
                task.setCode(106);
                return;
            }

            // Indexed like dlUrls: each entry holds the outcome for that image, and an entry never
            // reached by the loop stays 0.
            int[] results = new int[dlUrls.size()];
            StringBuilder error = new StringBuilder();
            for (int i = 0; i < dlUrls.size(); i++) {
                File saveFile = task.getUrlFile(i);
                String cUrl = task.getDlUrls().get(i);
                File tempFile = task.getUrlTempFile(i);
                if (saveFile == null || tempFile == null) {
                    // Per-image failures only mark that index and move on, so one bad URL does not
                    // stop the rest of the set.
                    results[i] = 112;
                    continue;
                }
                //文件存在 无需保存
                if (tempFile.exists()) {
                    results[i] = 113;
                    continue;
                }
                Request request;
                ResponseBody body = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    if (!saveFile.exists() && !saveFile.createNewFile()) {
                        results[i] = 110;
                        continue;
                    }

                    Request.Builder reqBuilder = new Request.Builder();
                    reqBuilder.url(cUrl);
                    request = reqBuilder.build();
                    Response client = NetworkManager.getClient().newCall(request).execute();

                    if (!client.isSuccessful()) {
                        client.close();
                        results[i] = 104;
                        continue;
                    }
                    body = client.body();
                    if (body == null) {
                        results[i] = 105;
                        continue;
                    }
                    os = new FileOutputStream(saveFile);
                    is = body.byteStream();
                    long length = body.contentLength();
                    // The total and saved lengths are reset for every image, so they describe only
                    // the current file; the percent below adds the finished images back in.
                    task.setDlTotalLength(length);
                    task.setDlSaveLength(0);
                    int len = 0;
                    byte[] temp = new byte[2048];

                    // An image without a usable content length ends the whole task with 111,
                    // skipping the remaining images and the results summary.
                    if (length <= 0) {
                        task.setCode(111);
                        return;
                    }

                    while ((len = is.read(temp)) != -1) {
                        if (task.isFailed() || task.isStatus8()) {
                            task.setCode(102);
                            return;
                        }
                        if (task.isStatus6() || task.isStatus9()) {
                            task.setCode(101);
                            return;
                        }
                        if (task.isStatus7() || task.isStatus10()) {
                            task.setCode(103);
                            return;
                        }
                        os.write(temp, 0, len);
                        //更新下载大小
                        task.setDlSaveLength(task.getDlSaveLength() + len);
                        //统计本次下载的长度
                        task.ensureExtra().setSessionLength(task.ensureExtra().getSessionLength() + len);
                        //计算百分比: the images before this one count as done
                        task.setDlProgress((int) ((i * 100 + task.getDlSaveLength() * 100 / task.getDlTotalLength()) / dlUrls.size()));
                        //通知进度更新
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyTaskProgress(task);
                            }
                        });
                    }
                    os.flush();
                    if (saveFile.renameTo(tempFile)) {
                        results[i] = 100;
                        //触发媒体库更新
                        scanMediaFile(tempFile);
                    } else {
                        results[i] = 109;
                    }
                } catch (Exception e) {
                    results[i] = 108;
                    error.append("pos ").append(i).append("-:").append(e.getMessage());
                } finally {
                    MiscUtils.closeQuietly(is);
                    MiscUtils.closeQuietly(os);
                    if (body != null) {
                        body.close();
                    }
                }
            }
            boolean allSucc = true;
            for (int result : results) {
                // 113, which is set when the final file already exists, counts as success too, so
                // re-running a partly finished set only fetches the missing images.
                if (result != 100 && result != 113) {
                    allSucc = false;
                }
            }
            if (allSucc) {
                task.setCode(100);
            } else {
                task.setCode(115);
                // For example, results {100, 104, 113} give code 115 with the message "[100, 104,
                // 113] " and then any "pos i-:" exception texts.
                task.setErrMsg(Arrays.toString(results) + " " + error);
            }
        }
    }

    /**
     * 图集下载完成，整理结果数据提示用户，视频下载完成，提示单个用户
     *
     * @param task
     */
    private void finishTask(DownloadTask task) {
        // Runs on the main thread when posted by execTask, and on the caller's thread when called
        // by removeTask. It maps the code to a status and a database action: 101, 103 and success
        // remove the task, while 102 and other failures keep the row so the task can be continued.
        if (null == task) return;
        //不管成功失败，都认为已经结束
        //不管成功失败都会回到这里

        //失败信息 UI 提示使用
        int code = task.getCode();
        String errorMessage = task.getErrMsg();
        logDownload("finishTask " + task + " ; code " + code + " msg = " + errorMessage);
        if (code == 101) {
            //已经在下载列表中移除 只更新当前UI
            TaskDbManager.getInstance().deleteTask(task);
            taskMap.remove(taskKey(task));
            task.setStatus(6);
        } else if (code == 102) {
            //结束之前被标记为失败
            task.setStatus(5);
            TaskDbManager.getInstance().saveTask(task);
        } else if (code == 103) {
            //已经在下载列表中移除 只更新当前UI
            TaskDbManager.getInstance().deleteTask(task);
            taskMap.remove(taskKey(task));
            task.setStatus(7);
        } else if (code != 100 && code != 113) {
            //网络等其他错误
            task.setStatus(2);
            TaskDbManager.getInstance().saveTask(task);
        } else {
            TaskDbManager.getInstance().deleteTask(task);
            taskMap.remove(taskKey(task));
            task.setStatus(3);
        }
        //更新最终结束时间
        task.ensureExtra().setFinishTime(System.nanoTime());

        // The cached post may have been evicted; in that case the post caches and the media-type
        // failure reports are skipped, but the generic failure report and the listeners still run.
        TRPostContentEntry postContentEntry = PostContentCache.getPostById(task.getDataType(), task.getPostId());
        if (postContentEntry != null) {
            // Progress is cleared to 0 whatever the outcome, and the save status comes from the
            // task's display state, so the caches show an end state.
            postContentEntry.setSaveStatus(task.getDisplayState());
            postContentEntry.setDlProgress(0);
            PostCache.save(postContentEntry, 14);
            PostCache.save(postContentEntry, 11);
        }

        if (task.isDownloading()) {
            //发送事件通知
            SharedClient.getClient().post(new SimpleData(136));
            if (mPostListen != null) {
                mPostListen.onContentLoaded(postContentEntry);
            }
        }

        //失败时上报
        else if (task.isRetrying()) {
            //上报错误信息
            long costTime = (task.ensureExtra().getFinishTime() - task.ensureExtra().getStartTime());
            if (postContentEntry != null) {
                if (postContentEntry.isVideo()) {
                    SaveFailureReporter.reportVideoSaveFailure(costTime);
                } else if (postContentEntry.isImage()) {
                    SaveFailureReporter.reportImageSaveFailure(costTime);
                }
            }
            SaveFailureReporter.reportSaveFailure(String.valueOf(code), errorMessage);
        }
        notifyTaskFinish(task);
    }
    //=====================================下载主线程回调=============================================

    public void addListener(TaskListener listener) {
        // Duplicates are rejected with equals, so adding the same listener twice still gives one
        // callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(TaskListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 下载添加任务时触发
     *
     * @param task
     */
    private void notifyTaskAdd(DownloadTask task) {
        // Marks the cached post as running before listeners hear of the task, so a listener that
        // reads the cache sees save status 1.
        logDownload("notifyTaskAdd " + task);
        saveRunningToDb(task);
        for (int i = 0; i < listeners.size(); i++) {
            TaskListener listener = listeners.get(i);
            if (null != listener) {
                listener.onTaskAdded(task);
            }
        }
    }

    /**
     * 下载任务实际执行时通知
     *
     * @param task
     */
    private void notifyTaskStart(DownloadTask task) {
        // Holds the manager's monitor so the list is not changed by a synchronized method while it
        // is iterated; runs on the main thread via mainHandler.
        synchronized (DownloadManager.this) {
            logDownload("notifyTaskStart " + task);
            for (int i = 0; i < listeners.size(); i++) {
                TaskListener listener = listeners.get(i);
                if (null != listener) {
                    listener.onTaskStarted(task);
                }
            }
        }
    }

    //下载大小和进度更新
    private void notifyTaskProgress(DownloadTask task) {
        // One post per 2048-byte chunk reaches here, so listeners should keep onTaskProgress
        // cheap.
        synchronized (DownloadManager.this) {
            for (int i = 0; i < listeners.size(); i++) {
                TaskListener listener = listeners.get(i);
                if (null != listener) {
                    listener.onTaskProgress(task);
                }
            }
        }

    }

    /**
     * 任务结束时回调通知
     *
     * @param task
     */
    private void notifyTaskFinish(DownloadTask task) {
        // Called after finishTask has set the final status and updated the caches, so listeners
        // see the end state.
        synchronized (DownloadManager.this) {
            logDownload("notifyTaskFinish " + task);
            for (int i = 0; i < listeners.size(); i++) {
                TaskListener listener = listeners.get(i);
                if (null != listener) {
                    listener.onTaskFinished(task);
                }
            }
        }
    }

    /**
     * Synchronized only while posting; the listener loop itself runs later on the main thread
     * without the monitor.
     */
    public synchronized void notifyDataInit() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logDownload("notifyTaskDataInit ");
                for (int i = 0; i < listeners.size(); i++) {
                    TaskListener listener = listeners.get(i);
                    if (null != listener) {
                        listener.onDataInit();
                    }
                }
            }
        });
    }
    //=================================================================操作子类方法=================================================
    // 刷新媒体库索引
    private void scanMediaFile(File file) {
        // Broadcasts a media scan for the finished file so it appears in the gallery; any failure
        // to send is ignored, and the task's code is left as success.
        if (file != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                AppState.getApplication().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    //=======================================数据同步保存=========================================
    // 存入数据库
    private void saveRunningToDb(DownloadTask task) {
        // Writes only cache slot 14, not 11, and relies on PostContentCache still holding the post
        // for this data type and id.
        TRPostContentEntry postContentEntry = PostContentCache.getPostById(task.getDataType(), task.getPostId());
        postContentEntry.setSaveStatus(1);
        PostCache.save(postContentEntry, 14);
        logDownload("notifyTaskStart saveToDb running ");
    }

    // ========================================1次封装后的方法=======================================

    public static boolean isSameTask(TRPostContentEntry postEntry, DownloadTask downloadTask) {
        // Matches on both id and data type, so a video and an article that share a post id count
        // as different tasks; any null input gives false.
        return postEntry != null
                && downloadTask != null
                && postEntry.getPostId() != null
                && postEntry.getDataType() != null
                && postEntry.getPostId().equals(downloadTask.getPostId())
                && postEntry.getDataType().equals(downloadTask.getDataType());
    }

    /**
     * Every download log goes through AppState.logError with the "joga_download" tag, so it shows
     * at error level.
     */
    public static void logDownload(String msg) {
        AppState.logError("joga_download", msg);
    }

    /**
     * 下载进度管理
     */
    public static class TaskListener {
        /**
         * 数据被初始化
         */
        public void onDataInit() {
        }

        /**
         * 任务被添加
         *
         * @param task
         */
        public void onTaskAdded(DownloadTask task) {

        }

        /**
         * 任务被开始
         *
         * @param task
         */
        public void onTaskStarted(DownloadTask task) {

        }

        /**
         * 任务被结束
         *
         * @param task
         */
        public void onTaskFinished(DownloadTask task) {

        }

        /**
         * 任务进度
         *
         * @param task
         */
        public void onTaskProgress(DownloadTask task) {

        }
    }
}
