/*
 * Serves as a Fresco network fetcher that downloads images with the given OkHttpClient on a pool
 * from ThreadPools. fetch() submits a task, wrapped in WeakTaskRunnable, that runs a blocking GET
 * with noStore. The task rejects non-200 or non-image responses and streams the body to the
 * callback's onResponse. fetch() also registers a cancellation callback on the producer context
 * that cancels the submitted Future. Failures go through handleFailure, so a cancelled OkHttp call
 * is reported as a cancellation.
 */
package com.milavia.components.d;

import android.net.Uri;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.milavia.components.e.Completion;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.WeakTaskRunnable;

import java.util.concurrent.Future;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageFetcher extends BaseNetworkFetcher<FetchState> {

    private final OkHttpClient client;

    public ImageFetcher(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(FetchState fetchState, final NetworkFetcher.Callback callback) {
        final FetchState localFetchState = fetchState;
        final Future<?> future =
                ThreadPools.getPool(1).submit(
                        new WeakTaskRunnable(new Completion() {
                            @Override
                            public void onComplete() {
                                Uri uri = localFetchState.getUri();
                                Request request =
                                        new Request.Builder()
                                                .cacheControl(new CacheControl.Builder().noStore().build())
                                                .url(uri.toString())
                                                .get().build();

                                Call call = client.newCall(request);
                                ResponseBody responseBody = null;
                                try {
                                    Response response = call.execute();
                                    responseBody = response.body();
                                    // Only exactly 200 counts as success; any other code, such as
                                    // 206 or 304, is reported as a failure with the code in the
                                    // message.
                                    if (response.code() != 200) {
                                        handleFailure(call, new RuntimeException("http " + response.code()), callback);
                                        return;
                                    }
                                    // A response without a Content-Type makes contentType() null
                                    // and this line throw; the catch reports that as a failure
                                    // too.
                                    if (!"image".equals(response.body().contentType().type())) {
                                        //非图片
                                        handleFailure(call, new RuntimeException("not a image"), callback);
                                        return;
                                    }
                                    long contentLength = responseBody.contentLength();
                                    // OkHttp gives -1 for an unknown length; it is passed on as 0.
                                    if (contentLength < 0) {
                                        contentLength = 0;
                                    }
                                    // The body is closed in finally once this returns, so the
                                    // stream is valid only during onResponse.
                                    callback.onResponse(responseBody.byteStream(), (int) contentLength);
                                } catch (Exception e) {
                                    handleFailure(call, e, callback);
                                } finally {
                                    try {
                                        if (responseBody != null) {
                                            responseBody.close();
                                        }
                                    } catch (Exception e) {
                                        Logger.debug("OkHttpNetworkFetchProducer",
                                                "Exception when closing response body");
                                    }
                                }
                            }

                        }));

        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        // cancel(false) never interrupts a task that is already running;
                        // onCancellation is reported only when cancel returns true, which it does
                        // unless the task had already completed or been cancelled.
                        if (future.cancel(false)) {
                            callback.onCancellation();
                        }
                    }
                });
    }

    /**
     * Picks onCancellation or onFailure according to call.isCanceled().
     */
    private void handleFailure(Call call, Exception e, NetworkFetcher.Callback callback) {
        if (call.isCanceled()) {
            callback.onCancellation();
        } else {
            callback.onFailure(e);
        }
    }
}
