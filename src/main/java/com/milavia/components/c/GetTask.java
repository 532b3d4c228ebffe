/*
 * Runs one HTTP GET for an ItemNotifier and can answer first from OkHttp's cache. run() posts a
 * start callback to the main handler and resets the listener. When ProgressBody.trialEnabled is
 * set, it first calls fetch() with an unlimited stale window and stops if that response came from
 * the cache; otherwise it calls fetch() again with maxStale 0. A result with data goes to onEvent
 * on the worker thread, then to notifyAndPost or post on the main thread, followed by
 * CallDispatcher.cancelByCallback. cancel() clears the listener, and every main-thread callback
 * checks it first.
 */
package com.milavia.components.c;

import com.milavia.components.analytics.NoopTracker;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.net.ProgressBody;
import com.milavia.components.net.RequestParams;
import com.milavia.components.utils.HttpBodyReader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class GetTask implements Runnable, CallDispatcher.Cancellable {

    private String url;
    private ItemNotifier listener;
    private String tag;
    private RequestParams.RequestOptions params;
    private boolean cacheable;
    /**
     * Set on the main thread when the start callback runs; the completion callback in the cached
     * path subtracts it to get the elapsed time it logs and tracks.
     */
    private long startTime;

    public GetTask() {
    }

    public GetTask(String url, String tag, ItemNotifier next,
                   RequestParams.RequestOptions params, boolean cacheable) {
        super();
        this.listener = next;
        this.tag = tag;
        this.url = url;
        this.params = params;
        this.cacheable = cacheable;
        // Only cacheable tasks get the interceptor; with client left null, fetch() builds its call
        // without it.
        if (cacheable) {
            initClient();
        }
    }

    /**
     * Application interceptor created by initClient(); null unless the task was built as
     * cacheable.
     */
    Interceptor client;

    private void initClient() {
        this.client = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The listener field is read each time a response passes through, so the
                // ProgressBody gets the current listener, which may be null after cancel().
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressBody(response.body(), listener))
                        .build();
            }
        };
    }


    @Override
    public void run() {
        // Posts to the same handler run in order, so this callback, which sets startTime, runs
        // before any completion callback posted later in run().
        CallDispatcher.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.finish2();
                    startTime = System.currentTimeMillis();
                }
            }
        });
        if (listener != null) {
            listener.reset();
        }
        //缓存请求
        if (ProgressBody.trialEnabled) {
            // OkHttp caps maxStale at Integer.MAX_VALUE seconds, so any cached entry is accepted
            // however stale.
            final ApiResponse response = fetch(tag, url, Integer.MAX_VALUE);
            // A cached result counts only when a response exists and came from the cache.
            final boolean hasCache = response.responseBody != null && response.responseBody.cacheResponse() != null;

            //回调缓存请求
            if (listener != null) {
                if (response.hasData()) {
                    listener.onEvent(response);
                }
                final boolean cached = hasCache;
                CallDispatcher.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            long delta = System.currentTimeMillis() - startTime;
                            Logger.debug("TRGetRunnable", "http success at:" + delta);
                            NoopTracker.trackEvent(GetTask.this.url, delta, response.getCode());
                            // With no data, post is called only for a cached result; an empty
                            // non-cached trial result delivers nothing here and leaves the answer
                            // to the normal request below.
                            if (response.hasData()) {
                                listener.notifyAndPost(response);
                            } else if (cached) {
                                listener.post(response);
                            }
                            if (cached) {
                                CallDispatcher.cancelByCallback(GetTask.this);
                            }
                        }
                    }
                });
            }

            // A cache hit ends run(); a miss falls through to the network request.
            if (hasCache) {
                return;
            }
        }
        //正常请求
        final ApiResponse response = fetch(tag, url, 0);
        // The posted runnable rereads listener instead of this snapshot, so a cancel() in between
        // suppresses delivery.
        final ItemNotifier current = listener;
        if (current != null) {
            if (response.hasData()) {
                current.onEvent(response);
            }
            CallDispatcher.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (response.hasData()) {
                            listener.notifyAndPost(response);
                        } else {
                            listener.post(response);
                        }
                        CallDispatcher.cancelByCallback(GetTask.this);
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        // The fetch in progress keeps running; only delivery stops, because every posted callback
        // checks listener.
        listener = null;
    }

    public ApiResponse fetch(String tag, String url, int maxStale) {
        //创建Request
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
            // A malformed URL makes builder.url throw; it becomes a failed ApiResponse carrying
            // the message, and no request is sent.
            return new ApiResponse(false, e.getMessage());
        }
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // With caching disabled, noCache makes OkHttp validate any cached entry with the server;
        // offline mode adds noStore so responses are not written to the cache.
        if (!ProgressBody.cacheEnabled) {
            cacheBuilder.noCache();
        }
        if (ProgressBody.offlineEnabled) {
            cacheBuilder.noStore();
        }
        cacheBuilder.maxStale(maxStale, TimeUnit.DAYS);
        if (tag != null) {
            builder.tag(tag);
        }
        builder.cacheControl(cacheBuilder.build());

        Request request = builder.build();
        try {
            //发送Request, 并返回Response
            Call call;
            // Each call uses a builder copy of the shared CallDispatcher.client, so adding the
            // interceptor does not change the shared client.
            if (this.client != null) {
                call = CallDispatcher.client.newBuilder().addInterceptor(client).build().newCall(request);
            } else {
                call = CallDispatcher.client.newBuilder().build().newCall(request);
            }
            Response response = call.execute();
            ApiResponse apiResponse = HttpBodyReader.readResponseBody(response, this.cacheable);
            try {
                // A missing Content-Type header becomes an empty string, for which MediaType.parse
                // returns null, so the body is returned as read.
                final MediaType mediaType = MediaType.parse(response.header("Content-Type", ""));
                if (mediaType == null) {
                    return apiResponse;
                }
                // For image content types, the stored entry for this request is removed by calling
                // the cache's declared remove(Request) through reflection. The caller then gets
                // ApiResponse(false, null) instead of the body. If client or its cache() is null, the
                // body is returned as is.
                if ("image".equals(mediaType.type())) {
                    //删除缓存
                    if (CallDispatcher.client != null && CallDispatcher.client.cache() != null) {
                        Class<?> cacheClass = CallDispatcher.client.cache().getClass();
                        if (cacheClass == null) {
                            return apiResponse;
                        }
                        // getDeclaredMethod throws NoSuchMethodException if the cache class
                        // declares no such method; the catch below turns that into a failed
                        // ApiResponse.
                        Method remove = cacheClass.getDeclaredMethod("remove", Request.class);
                        if (remove == null) {
                            return apiResponse;
                        }
                        remove.setAccessible(true);
                        remove.invoke(CallDispatcher.client.cache(), request);
                        return new ApiResponse(false, null);
                    }
                } else {
                    return apiResponse;
                }
            } catch (Exception e) {
                Logger.logException(e);
                return new ApiResponse(false, e.getMessage());
            }
            return apiResponse;
        } catch (IOException e) {
            Logger.logException(e);
            return new ApiResponse(false, e.getMessage());
        } catch (Exception e) {
            Logger.logException(e);
            return new ApiResponse(false, e.getMessage());
        }
    }
}
