/*
 * Uploads a media file in two stages. First, upload asks the server for upload credentials for the
 * entry's format and size. Then mediaCallback reads the reply, stores the object key and CDN on
 * the entry, switches to any upload hosts the server lists, builds a new ShortVideoUploader and
 * starts sending the compressed file. The result and progress listeners are handed to that
 * uploader when the reply arrives, so they must be set before then. Server-side failures reach
 * ResultListener.onFailure with status 0, while transfer failures carry the upload response's
 * status code.
 */
package com.milavia.joga.upload.qiniu;

import android.content.Context;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRUploadMediaEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import java.util.List;

import org.json.JSONObject;

/**
 * 方便使用的公共上传类
 */

public class MediaUploader {

    private ShortVideoUploader shortVideoUploader;
    private TRUploadMediaEntry mediaEntry;
    /**
     * Kept here and passed to each new ShortVideoUploader when a transfer starts.
     */
    private MediaUploader.ProgressListener progressListener;
    private MediaUploader.ResultListener resultListener;

    /**
     * Default upload hosts. A server reply that lists hosts replaces them for the rest of this
     * object's life.
     */
    private Zone zone = new FixedZone(new String[]{"upload-as0.qiniup.com", "up-as0.qiniup.com", "upload-as0.qbox.me", "up-as0.qbox.me"});

    /**
     * Plain classes with empty methods, so callers override only the callbacks they need.
     */
    public static class ProgressListener {
        public void onProgress(String uploadId, double progress) {
        }
    }

    public static class ResultListener {
        public void onSuccess(JSONObject response) {
        }

        public void onFailure(int statusCode, String errorInfo) {
        }
    }

    /**
     * Reads the same kind of credentials but uploads the file at StoragePaths.getCorePath() and
     * records the outcome in the video-log-uploaded preference. Each failure path clears the flag,
     * and starting the transfer sets it. This path does not pass listeners to the uploader, and a
     * blank core path returns without reporting anything.
     */
    private ItemNotifier tokenCallback = new ItemNotifier() {
        @Override
        public void post(ApiResponse response) {
            PreferenceStore.setVideoLogUploaded(false);
            if (resultListener != null) {
                resultListener.onFailure(0, response.getMessage());
            }
        }

        @Override
        public void notifyAndPost(ApiResponse apiResponse) {
            if (apiResponse == null || apiResponse.toJson() == null) {
                PreferenceStore.setVideoLogUploaded(false);
                if (resultListener != null) {
                    resultListener.onFailure(0, apiResponse != null ? apiResponse.getMessage() : null);
                }
                return;
            }
            JSONObject data = apiResponse.toJson().optJSONObject("data");
            if (data == null) {
                PreferenceStore.setVideoLogUploaded(false);
                if (resultListener != null) {
                    resultListener.onFailure(0, apiResponse.getMessage());
                }
                return;
            }
            String qiniuToken = data.optString("qiniuToken");
            String qiniuKey = data.optString("qiniuKey");
            String qiniuUrl = data.optString("qiniuUrl");
            Gson gson = new Gson();

            java.lang.reflect.Type type = new TypeToken<List<String>>() {
            }.getType();
            // qiniuUrl holds a JSON array of host strings; a null or empty list keeps the current
            // zone.
            List<String> listValue = gson.fromJson(qiniuUrl, type);
            if (listValue != null && !listValue.isEmpty()) {
                String[] arrayValue = listValue.toArray(new String[listValue.size()]);
                zone = new FixedZone(arrayValue);
            }

            initUploader(TRApplication.getInstance(), zone);
            if (!StringUtils2.isBlankOrNull(qiniuToken)) {
                if (StringUtils2.isBlankOrNull(StoragePaths.getCorePath())) {
                    return;
                }
                shortVideoUploader.upload(StoragePaths.getCorePath(), qiniuKey, qiniuToken);
                PreferenceStore.setVideoLogUploaded(true);
            } else {
                if (resultListener != null) {
                    resultListener.onFailure(0, apiResponse.getMessage());
                }
            }
        }
    };

    private ItemNotifier mediaCallback = new ItemNotifier() {
        @Override
        public void post(ApiResponse response) {
            if (resultListener != null) {
                String msg = (response != null ? response.getMessage() : null);
                resultListener.onFailure(0, msg);
            }
        }

        @Override
        public void notifyAndPost(ApiResponse apiResponse) {
            // When there is no response or no body, nothing is reported.
            if (apiResponse == null || apiResponse.toJson() == null) {
                return;
            }
            int code = apiResponse.getCode();

            // 1000 is the only success code. Special error codes also log the user out and show a
            // toast before the failure is reported.
            if (code != 1000) {
                if (ErrorCodes.isSpecialErrorCode(code)) {
                    UserSession.logout();
                    ToastUtils.showToastRes(TRApplication.getInstance(), R.string.gb);
                }
                if (resultListener != null) {
                    resultListener.onFailure(0, apiResponse.getMessage());
                }
                return;

            }
            JSONObject data = apiResponse.toJson().optJSONObject("data");
            if (data == null) {
                if (resultListener != null) {
                    resultListener.onFailure(0, apiResponse.getMessage());
                }
                return;
            }
            String qiniuToken = data.optString("qiniuToken");
            String qiniuKey = data.optString("qiniuKey");
            String qiniuUrl = data.optString("qiniuUrl");
            String qiniuCdn = data.optString("qiniuCdn");

            // The key and CDN are stored on the entry before the transfer starts, so the caller
            // can read them in onSuccess.
            mediaEntry.setQiniuKey(qiniuKey);
            mediaEntry.setQiniuCdn(qiniuCdn);
            Gson gson = new Gson();

            java.lang.reflect.Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> listValue = gson.fromJson(qiniuUrl, type);
            if (listValue != null && !listValue.isEmpty()) {
                String[] arrayValue = listValue.toArray(new String[listValue.size()]);
                zone = new FixedZone(arrayValue);
            }

            // A fresh uploader is built for every reply, with HTTPS on and the current zone.
            initUploader(TRApplication.getInstance(), zone);
            // A blank token starts no upload and is reported to the listener as a failure.
            if (!StringUtils2.isBlankOrNull(qiniuToken)) {

                shortVideoUploader.setResultListener(resultListener);
                shortVideoUploader.setProgressListener(progressListener);
                shortVideoUploader.upload(mediaEntry.getCompressMediaPath(), qiniuKey, qiniuToken);
            } else {
                if (resultListener != null) {
                    resultListener.onFailure(0, apiResponse.getMessage());
                }
            }
        }

        @Override
        public void finish2() {

        }
    };

    /**
     * Each call replaces the previous uploader, so cancel reaches only the most recent one.
     */
    private void initUploader(Context context, Zone zone) {
        UploadConfig uploadConfig = new UploadConfig();
        uploadConfig.setZone(zone);
        uploadConfig.setUseHttps(true);
        shortVideoUploader = new ShortVideoUploader(context, uploadConfig);
    }

    /**
     * Keeps the entry for the reply handler. The file is not sent until the server answers.
     */
    public void upload(TRUploadMediaEntry entry) {
        mediaEntry = entry;
        ServerApi.submitFileInfo(TRApplication.getInstance(),
                entry.getMediaPostfix(),
                entry.getMediaWidth(),
                entry.getMediaHeight(),
                mediaCallback);
    }

    public void setProgressListener(MediaUploader.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setResultListener(MediaUploader.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void cancel() {
        // Sets the cancel flag that the running transfer checks. Before the first reply there is
        // no uploader, so this does nothing.
        if (shortVideoUploader != null) {
            shortVideoUploader.cancelUpload();
        }
        tokenCallback = null;
    }
}
