package com.milavia.components.net;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import com.milavia.components.e.ItemNotifier;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Delegates contentType() and contentLength(), and wraps source() so that every read reports progress to listener on the main
 * thread.
 */
public class ProgressBody extends ResponseBody {
    /** Read by GetTask: try the cache first, let responses be cached, and keep none when offline. */
    public static boolean trialEnabled, cacheEnabled, offlineEnabled;

    final ResponseBody delegate;
    private BufferedSource bufferedSource;
    ItemNotifier listener;

    public ProgressBody(ResponseBody responseBody, ItemNotifier listener) {
        this.delegate = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Wrapped once and cached, so repeated source() calls share one source and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSink(delegate.source()));
        }
        return bufferedSource;
    }

    private Source wrapSink(Source sink) {
        return new ForwardingSource(sink) {
            long totalBytes = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws java.io.IOException {
                final long read = super.read(sink, byteCount);
                // A read of -1 is not added to the total, and only that read passes true as the
                // third callback argument.
                totalBytes += read != -1 ? read : 0;
                CallDispatcher.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(totalBytes, delegate.contentLength(), read == -1);
                    }
                });
                return read;
            }
        };
    }
}
