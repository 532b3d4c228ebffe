/*
 * Wraps the Qiniu UploadManager to send one file per call. The constructor builds the SDK
 * configuration from an UploadConfig, with a DNS manager that queries two fixed resolvers. It also
 * builds fixed UploadOptions that route progress and cancellation through this object's handlers.
 * upload starts a transfer; the SDK then checks cancelSignal, reports progress through
 * progressHandler and finishes in completionHandler, which forwards the result to the listeners.
 */
package com.milavia.joga.upload.qiniu;

import android.content.Context;
import android.util.Log;

import com.milavia.components.log.Logger;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

/**
 * 短视频上传
 */

public final class ShortVideoUploader {

    private UploadManager uploadManager;
    private UploadOptions uploadOptions;
    /**
     * Volatile because cancelUpload and the SDK's cancellation check may run on different threads.
     */
    private volatile boolean cancelled = false;

    private MediaUploader.ProgressListener progressListener;
    private MediaUploader.ResultListener resultListener;

    public ShortVideoUploader(Context context, UploadConfig config) {
        if (uploadManager == null) {

            IResolver aliResolver = new DnspodFree("8.8.8.8", 60);
            IResolver txResolver = new DnspodFree("119.29.29.29", 60);
            DnsManager dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{aliResolver, txResolver});

            Configuration uploadConfig = new Configuration.Builder()
                    .dns(dnsManager)
                    .chunkSize(config.getChunkSize())
                    .putThreshhold(config.getPutThreshold())
                    .connectTimeout(config.getConnectTimeout())
                    .responseTimeout(config.getResponseTimeout())
                    .zone(config.getZone())
                    .useHttps(config.isUseHttps())
                    .build();
            uploadManager = new UploadManager(uploadConfig);
        }

        // Field initializers run before the constructor body, so progressHandler and cancelSignal
        // are already set here. Params come from the config, with no MIME type and no CRC check.
        uploadOptions = new UploadOptions(config.getParams(), null, false, progressHandler, cancelSignal);
    }

    public void upload(String file, String fileKey, String upToken) {
        Logger.debug("TRPLShortVideoUploader", "start upload cl");
        // Reset so a cancel from an earlier transfer does not stop this one.
        cancelled = false;
        uploadManager.put(file, fileKey, upToken, completionHandler, uploadOptions);
    }

    public void cancelUpload() {
        Logger.debug("TRPLShortVideoUploader", "cancel upload");
        cancelled = true;
    }

    private UpCancellationSignal cancelSignal = new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    };

    private UpProgressHandler progressHandler = new UpProgressHandler() {
        @Override
        public void progress(String fileKey, double percent) {
            // Listeners are read each time a callback fires, so setting them after upload starts
            // still takes effect.
            if (progressListener != null) {
                progressListener.onProgress(fileKey, percent);
            }
        }
    };

    private UpCompletionHandler completionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String fileKey, ResponseInfo info, JSONObject response) {
            Log.e("TRPLShortVideoUploader", "mUpLoadCompletionHandler response=" +
                    ((response != null) ? response.toString() : "null") + " ; " + info.error);

            if (resultListener != null) {
                // Success passes the response body; failure passes the HTTP status code and the
                // SDK's error text.
                if (info.isOK()) {
                    resultListener.onSuccess(response);
                } else {
                    resultListener.onFailure(info.statusCode, info.error);
                }
            }
        }
    };


    public void setResultListener(MediaUploader.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setProgressListener(MediaUploader.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
