package com.milavia.components.net;

import okhttp3.ad;
import okhttp3.w;

import com.milavia.components.e.ItemNotifier;

import okio.g;
import okio.k;
import okio.q;

/**
 * Delegates a() and b(), and wraps c() so that every read reports progress to listener on the main
 * thread.
 */
public class ProgressBody extends ad {
    final ad delegate;
    private okio.e bufferedSource;
    ItemNotifier listener;

    public ProgressBody(ad responseBody, ItemNotifier listener) {
        this.delegate = responseBody;
        this.listener = listener;
    }

    @Override
    public w a() {
        return delegate.a();
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public okio.e c() {
        // Wrapped once and cached, so repeated c() calls share one source and one running total.
        if (bufferedSource == null) {
            bufferedSource = k.a(wrapSink(delegate.c()));
        }
        return bufferedSource;
    }

    private q wrapSink(q sink) {
        return new g(sink) {
            long totalBytes = 0;

            @Override
            public long a(okio.c sink, long byteCount) {
                final long read = super.a(sink, byteCount);
                // A read of -1 is not added to the total, and only that read passes true as the
                // third callback argument.
                totalBytes += read != -1 ? read : 0;
                CallDispatcher.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(totalBytes, delegate.b(), read == -1);
                    }
                });
                return read;
            }
        };
    }
}
