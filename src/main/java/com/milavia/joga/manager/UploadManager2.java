/*
 * Uploads a single video or image, or a sequence of selected images, through MediaUploader, then
 * publishes the uploaded keys as a post and reports to an UploadListener. Images are first
 * re-encoded to WebP in the compress directory, their size and extension are recorded in the
 * shared mediaEntry, and uploadParCheck must return 0 before the upload starts. Each upload
 * success either uploads the next selected image or joins every key so far and submits a post, and
 * the server reply fills the local post cache. Progress can be faked by simulateProgress until the
 * real upload percentage catches up.
 */
package com.milavia.joga.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRSize;
import com.milavia.components.entry.TRUploadMediaEntry;
import com.milavia.components.entry.TRVideoEntry;
import com.milavia.components.api.ServerApi;
import com.milavia.components.d.BitmapUtils;
import com.milavia.components.e.Completion;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.db.PostCache;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.MediaTypeUtils;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.WeakTaskRunnable;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.upload.qiniu.MediaUploader;
import com.funny.joga.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager2 {
    /**
     * Target of the current WebP re-encode, set by prepareFile; upload methods read it right after
     * compressImage returns true.
     */
    private File compressedFile;
    /**
     * Shared state for the whole flow: the upload callbacks, the publish callback and the local
     * entry builders all read the paths, size, postfix and attachments stored here.
     */
    private TRUploadMediaEntry mediaEntry = new TRUploadMediaEntry();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest simulated percentage; real progress is forwarded only once it reaches this value, so
     * the reported number never drops.
     */
    private int progress;
    private ScheduledExecutorService progressExecutor;
    private Random random = new Random();
    private UploadListener listener;
    private MediaUploader uploader;
    private boolean showToast = true;
    private long startTime;
    private boolean isMultiUpload = false;
    /**
     * Index into SelectedTagManager's selected list of the image now being uploaded in
     * multi-upload mode.
     */
    private int currentIndex = 0;
    /**
     * Keys gather here for the life of this instance and are joined with commas for submission;
     * nothing in this class clears the list.
     */
    private List<String> uploadedKeys = new ArrayList<>();

    public UploadManager2() {
        init();
    }

    private volatile static UploadManager2 instance;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public MediaUploader getUploader() {
        return uploader;
    }

    private MediaUploader.ResultListener uploadCallback = new MediaUploader.ResultListener() {
        @Override
        public void onSuccess(JSONObject response) {
            // startTime is set in init, so this logs the time since construction, not since this
            // upload started.
            Logger.debug("VideoUpload", "video upload success: " + (System.currentTimeMillis() - startTime));
            if (null == response) {
                // A null reply counts as failure with code 201 and no post is submitted.
                notifyFailed(201);
                if (showToast) showToast(R.string.mf);
                return;
            }
            String key = response.optString("key");
            uploadedKeys.add(key);

            String descrip = mediaEntry.getDescription();
            String tags = mediaEntry.getTags();

            String compressFilePath = mediaEntry.getCompressMediaPath();
            if (isMultiUpload) {
                Logger.debug("VideoUpload", "video upload success:key " + key);
                int selectedCount = SelectedTagManager.getInstance().getSelectedTags().size();
                // More images remain, so the next one is compressed and uploaded and publishing
                // waits until the last key arrives.
                if (currentIndex < selectedCount - 1) {// 还有下一张图片
                    currentIndex += 1;
                    // Every image reuses the same file name, so each compress overwrites the
                    // previous one; its key is already held in uploadedKeys.
                    uploadImage("img_upload_compress.webp");
                    return;
                }
            }
            // For three images this gives "k1,k2,k3"; a single upload gives just its key.
            String allKey = StringUtils2.joinStrings(
                    uploadedKeys.toArray(new String[uploadedKeys.size()]), ",");

            // An avatar upload reports success directly and submits no post, so resultCallback
            // never runs for it.
            if (compressFilePath.contains("avastar_upload_compress.webp")) {
                if (null != listener) {
                    listener.onSuccess(mediaEntry.getMediaPostfix());
                }
            } else if (MediaTypeUtils.isVideo(compressFilePath)) {
                // 发布视频
                ServerApi.submitVideo(TRApplication.getInstance(), allKey, descrip, descrip, resultCallback);
            } else if (MediaTypeUtils.isImage(compressFilePath)) {
                // 发布图文
                ServerApi.submitArticle(TRApplication.getInstance(), allKey, "image-text", "", descrip, tags, resultCallback);
            } else {
                Logger.debug("upload-manager", "onUploadVideoSuccess else");
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // The simulated progress is stopped so it cannot keep reporting after the failure.
            if (null != progressExecutor && !progressExecutor.isShutdown()) {
                progressExecutor.shutdownNow();
            }

            notifyFailed(code);
            if (showToast) showToast(R.string.mf);
        }
    };

    /**
     * 发布动态的回调
     */
    private ItemNotifier resultCallback = new ItemNotifier() {

        @Override
        public void post(ApiResponse response) {

            // Any response routed to post is treated as an error and its code passed to the
            // listener.
            notifyFailed(response.getCode());
        }

        @Override
        public void notifyAndPost(ApiResponse response) {

            final int returnCode = response.getCode();
            // Only 1000 counts as success; other codes go to notifyFailed.
            if (1000 == returnCode) {

                String compressPath = mediaEntry.getCompressMediaPath();
                String localMediaPath = mediaEntry.getLocalMediaPath();
                // The local entry is built from the original path; in multi-upload this holds the
                // last selected image, and the attachments list holds all of them.
                if (!TextUtils.isEmpty(localMediaPath)) {
                    try {
                        JSONObject data = response.toJson().getJSONObject("data");
                        if (MediaTypeUtils.isVideo(localMediaPath)) { // 视频
                            publishVideoEntry(localMediaPath, data);
                        } else if (MediaTypeUtils.isImage(localMediaPath)) { // 图文
                            publishImageTextEntry(data);
                        } else {
                            Logger.debug("upload-manager", "onUploadVideoSuccess else 2 ");
                        }
                    } catch (JSONException e) {
                        Logger.debug("upload-manager", "onUploadVideoSuccess catch ");
                        e.printStackTrace();
                    }

                }
                // 更新 Holder
                JSONObject jsonObject = response.toJson();
                // The first parsed post from the reply becomes the holder's current entry; an
                // empty or null result leaves the holder unchanged.
                List<TRPostContentEntry> entries = TRPostContentEntry.parseArray(
                        jsonObject);
                if (entries != null && !entries.isEmpty()) {
                    PostEntryHolder.getInstance().setEntry(entries.get(0));
                }

                if (null != listener) {
                    listener.onSuccess(mediaEntry.getMediaPostfix());
                }

                // For videos the compress path is the original file set by prepareVideo, so only
                // image re-encodes are deleted.
                if (!TextUtils.isEmpty(compressPath)
                        && !MediaTypeUtils.isVideo(compressPath)) {
                    // 发送成功后删除压缩的文件
                    FileUtils.deleteRecursive(new File(mediaEntry.getCompressMediaPath()));
                }
            } else {
                notifyFailed(response.getCode());
            }
        }
    };

    public UploadManager2(boolean enableToast) {
        this.showToast = enableToast;
        init();
    }

    private void init() {
        // Doubles as the reference time for the success log in uploadCallback.
        startTime = System.currentTimeMillis();
        uploader = new MediaUploader();
        uploader.setResultListener(uploadCallback);
        uploader.setProgressListener(progressCallback);

    }

    private MediaUploader.ProgressListener progressCallback = new MediaUploader.ProgressListener() {
        @Override
        public void onProgress(String key, double percentage) {
            super.onProgress(key, percentage);
            // A fraction of 0.5 becomes 50.
            int progress = (int) (percentage * 100d);
            // 视频上传进度
            if (isMultiUpload) {
                int selectedCount = SelectedTagManager.getInstance().getSelectedTags().size();
                // 按已选图片张数折算总进度
                progress = (currentIndex * 100 + progress) / selectedCount;
            }
            // Once real progress reaches the simulated value the simulator is stopped and real
            // values take over; lower real values are dropped.
            if (progress >= UploadManager2.this.progress) {//真实进度追上模拟进度
                if (null != progressExecutor) {
                    progressExecutor.shutdown();
                }
                if (null != listener) {
                    listener.onProgress(progress);
                }
            }
            Logger.debug("VideoUpload", "onUploadProgress: " + progress);
        }
    };

    private void publishVideoEntry(String localVideoPath, JSONObject data) {
        if (MediaTypeUtils.isVideo(localVideoPath)) {

            long videoId = 0;
            try {
                // A reply without videoId leaves the id at 0 and still caches the entry.
                videoId = data.getLong("videoId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final TRPostContentEntry entry = new TRPostContentEntry();
            final TRVideoEntry videoEntry = new TRVideoEntry();
            TRVideoEntry.VideoInfo info
                    = new TRVideoEntry.VideoInfo();
            // The local file stands in as thumbnail and low-quality URL, so the post can show
            // before the server has processed it.
            info.setVideoImage("file://" + localVideoPath);
            info.setVideoLowUrl(localVideoPath);
            info.setVideoSizeImg(
                    new TRSize(mediaEntry.getMediaWidth(), mediaEntry.getMediaHeight()));
            videoEntry.setVideoInfo(info);

            entry.setPostId(videoId);
            // Data type 1 marks a video post, matching the comment in publishImageTextEntry.
            entry.setDataType(1);
            entry.setVideoEntry(videoEntry);
            TRPostContentEntry.putEntry(entry);
            PostCache.save(entry, 15);
        }
    }

    private void publishImageTextEntry(JSONObject data) {
        long articleId = 0;
        try {
            // A missing articleId leaves 0, as in publishVideoEntry.
            articleId = data.getLong("articleId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final TRPostContentEntry entry = new TRPostContentEntry();
        final TRImageTextEntry imageTextEntry = new TRImageTextEntry();
        ArrayList<TRImageTextEntry.Attachment> imgList = new ArrayList<TRImageTextEntry.Attachment>();
        // One attachment per uploaded image, in the order they were added by uploadImage.
        for (TRUploadMediaEntry.Attachment attachment : mediaEntry.getAttachments()) {
            TRImageTextEntry.Attachment img = new TRImageTextEntry.Attachment();
            img.setImgSize(new TRSize(attachment.getImgSize().getWidth(), attachment.getImgSize().getHeight()));
            img.setUrl("file://" + attachment.getPath());
            imgList.add(img);
        }
        imageTextEntry.setAttachments(imgList);

        entry.setPostId(articleId);
        entry.setDataType(2); // 1视频，2图文
        entry.setImageTextEntry(imageTextEntry);
        TRPostContentEntry.putEntry(entry);
        PostCache.save(entry, 15);

    }

    public interface UploadListener {

        void onSuccess(String postfix);

        void onProgress(int percentage);

        void onError(String postfix, int code);
    }

    private void showToast(final int resId) {
        // Upload methods run on pool threads, so the toast is posted to the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TRApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Despite handling a video, this decodes the file as a bitmap and writes WebP; 202 means
     * compression failed and 203 means uploadParCheck rejected the entry.
     */
    public void uploadVideo(final String localPath, final String filename) {
        ThreadPools.getPool(1).execute(
                new WeakTaskRunnable(new Completion() {
                    @Override
                    public void onComplete() {
                        if (!compressImage(localPath,filename)) {

                            showToast(R.string.g2);

                            if (null != listener) {
                                listener.onError(mediaEntry.getMediaPostfix(), 202);
                            }
                            return;

                        }
                        // Size and postfix are read from the compressed file, so the postfix
                        // becomes WEBP.
                        readMediaSize(compressedFile.getAbsolutePath());
                        parseMediaPostfix(compressedFile.getAbsolutePath());
                        mediaEntry.setCompressMediaPath(compressedFile.getAbsolutePath());
                        mediaEntry.setLocalMediaPath(localPath);

                        int code = mediaEntry.uploadParCheck();
                        if (code == 0) {
                            uploader.upload(mediaEntry);
                        } else {
                            if (null != listener) {
                                listener.onError(mediaEntry.getMediaPostfix(), 203);
                            }
                        }
                    }
                }));

    }

    public void uploadImage(final String filename) {
        // Set before the task runs so both callbacks treat each upload as one step of the
        // sequence; currentIndex must be a valid index into the selected list.
        isMultiUpload = true;
        ThreadPools.getPool(1).execute(
                new WeakTaskRunnable(new Completion() {
                    @Override
                    public void onComplete() {
                        // The selected list is cast element by element, so each entry must be a
                        // String path.
                        String localImgPath = (String) SelectedTagManager.getInstance().getSelectedTags().get(currentIndex);
                        if (!compressImage(localImgPath,filename)) {
                            showToast(R.string.g2);
                            if (null != listener) {
                                listener.onError(mediaEntry.getMediaPostfix(), 202);
                            }
                            return;
                        }
                        readMediaSize(compressedFile.getAbsolutePath());
                        parseMediaPostfix(compressedFile.getAbsolutePath());
                        mediaEntry.setCompressMediaPath(compressedFile.getAbsolutePath());
                        mediaEntry.setLocalMediaPath(localImgPath);

                        TRUploadMediaEntry.Attachment attachment = new TRUploadMediaEntry.Attachment();
                        attachment.setImgSize(new TRSize(mediaEntry.getMediaWidth(), mediaEntry.getMediaHeight()));
                        attachment.setPath(localImgPath);
                        mediaEntry.getAttachments().add(attachment);

                        int code = mediaEntry.uploadParCheck();
                        if (code == 0) {
                            uploader.upload(mediaEntry);
                        } else {
                            if (null != listener) {
                                listener.onError(mediaEntry.getMediaPostfix(), 203);
                            }
                        }
                    }
                }));

    }

    public void publishText() {
        // A text post sends no media key and type "text"; the reply goes through the same
        // resultCallback as media posts.
        ServerApi.submitArticle(TRApplication.getInstance(), "", "text", "", mediaEntry.getDescription(), mediaEntry.getTags(), resultCallback);
    }

    private boolean compressImage(String filePath , String newfilename) {
        Bitmap src = null;
        try {
            // If decoding throws, src stays null and the return value is whatever saveAsWebp gives
            // for a null bitmap.
            src = BitmapUtils.decodeSampled(filePath, 720);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is created or reused before writing, so compressedFile always points at the new
        // name.
        prepareFile(false, newfilename);
        return BitmapUtils.saveAsWebp(compressedFile, src);
    }

    /**
     * 读取媒体宽高
     */
    private void readMediaSize(String uploadingMedia) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated; if the file cannot be decoded
        // Android reports -1 for both sizes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uploadingMedia, options);
        mediaEntry.setMediaWidth(options.outWidth);
        mediaEntry.setMediaHeight(options.outHeight);
    }

    /**
     * 解析后缀名
     */
    private void parseMediaPostfix(String path) {
        if (!TextUtils.isEmpty(path)) {
            // For "/dir/img_upload_compress.webp" this takes "webp" and stores "WEBP"; a path
            // without a dot leaves the postfix unchanged.
            int pos = path.lastIndexOf(".");
            if (pos < 0) {
                return;
            }
            String mediaPostfix = path.substring(pos + 1).toUpperCase();
            mediaEntry.setMediaPostfix(mediaPostfix);
        }
    }


    public TRUploadMediaEntry getMediaEntry() {
        return mediaEntry;
    }


    /**
     * Videos are uploaded as they are, so the compress and local paths are both the original file.
     */
    public void prepareVideo(String videoPath, String forward) {
        mediaEntry.setMediaPostfix("mp4".toUpperCase());
        mediaEntry.setCompressMediaPath(videoPath);
        mediaEntry.setLocalMediaPath(videoPath);
        Bitmap bitmap = null;
        MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mMediaMetadataRetriever.setDataSource(videoPath);
            // The first frame gives the video's width and height; a null frame throws on getHeight
            // and is caught below.
            bitmap = mMediaMetadataRetriever.getFrameAtTime(0L);
            int inHeight = bitmap.getHeight();
            int inWidth = bitmap.getWidth();
            mediaEntry.setMediaWidth(inWidth);
            mediaEntry.setMediaHeight(inHeight);
        } catch (Exception e) {
            // Any failure to read the frame reports code 200 and stops before the upload.
            notifyFailed(200);
            e.printStackTrace();
            return;
        } finally {
            // The frame is only needed for its size, so it is recycled at once.
            if (null != bitmap) {
                bitmap.recycle();
            }
            // Declared to throw IOException from API 29 on; nothing is left to clean up then.
            try {
                mMediaMetadataRetriever.release();
            } catch (Exception ignore) {
            }
        }

        int paramCode = mediaEntry.uploadParCheck();
        // A nonzero check code ends here without a listener callback.
        if (paramCode == 0) {
            // 参数校验成功，开始上传并发布
            startUpload();
        }
    }


    private void prepareFile(boolean isVideo, String newfilename) {
        String name = newfilename;
        File saveDir = new File(StoragePaths.getCompressDir());
        // mkdir creates just the last directory level, so the parent must already exist.
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        compressedFile = new File(saveDir, name);
        // An existing file with the same name is kept and overwritten by the caller.
        if (!compressedFile.exists()) {
            try {
                compressedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // shutdownNow also interrupts a tick in progress, so no further fake progress is reported.
        if (null != progressExecutor && !progressExecutor.isShutdown()) {
            progressExecutor.shutdownNow();
        }
        listener = null;
        // Null removes every pending toast posted by this instance.
        mainHandler.removeCallbacksAndMessages(null);
        // Detaching both listeners stops late uploader callbacks from reaching a released manager.
        uploader.setResultListener(null);
        uploader.setProgressListener(null);
        instance = null;
    }

    public void startUpload() {
        uploader.upload(mediaEntry);
    }

    public void notifyFailed(int code) {
        if (null != listener) {
            listener.onError(mediaEntry.getMediaPostfix(), code);
        }
    }

    public void simulateProgress(final int randomRange) {
        // The ticking task stops itself from inside run via shutdownNow on this same executor.
        progressExecutor = Executors.newScheduledThreadPool(3);
        progressExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // A value from 0 up to randomRange minus 1; randomRange must be positive or
                // nextInt throws.
                final int random = UploadManager2.this.random.nextInt(randomRange);
                UploadManager2.this.progress += random;
                // True once progress passes 50, e.g. 48 plus 5 gives 53 and stops the ticks; that
                // tick is still reported below.
                if (UploadManager2.this.progress > ( 100 -   UploadManager2.this.progress)) {
                    progressExecutor.shutdownNow();
                }

                if (null != listener) {
                    listener.onProgress(UploadManager2.this.progress);
                }
                Logger.debug("VideoUpload", "simulateProgress: " + UploadManager2.this.progress);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

}
