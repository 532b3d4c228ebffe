/*
 * Runs one HTTP POST for an ItemNotifier and delivers the result on the main thread. run() posts a
 * start callback that stamps startTime, resets the listener, then sends either a JSON body (method
 * 2) or a form body (any other value) through the shared CallDispatcher.client. A result with data
 * goes to onEvent on the worker thread, then on the main thread to notifyAndPost, or to post when
 * it has none. There the elapsed time is logged and tracked, then CallDispatcher.cancelByCallback
 * is called. cancel() clears the listener, and the posted callbacks check it before delivering.
 */
package com.milavia.components.c;

import android.content.ContentValues;

import com.milavia.components.analytics.NoopTracker;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.net.RequestParams;
import com.milavia.components.utils.HttpBodyReader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;

public class PostTask implements Runnable, CallDispatcher.Cancellable {

    private String url;
    private ItemNotifier listener;
    private String tag;
    private ContentValues values;
    private RequestParams.RequestOptions params;
    /**
     * 2 selects postJson in run(); every other value, including the default 0, selects postForm.
     */
    private int method = 0;
    private long startTime;

    public PostTask(String url, ContentValues values, String tag,
                    ItemNotifier next, RequestParams.RequestOptions params, int method) {
        super();
        this.listener = next;
        this.url = url;
        this.tag = tag;
        this.values = values;
        this.params = params;
        this.method = method;
    }

    @Override
    public void cancel() {
        listener = null;
    }

    @Override
    public void run() {
        if (listener != null) {
            // Posted before the completion callback on the same handler, so it runs first and sets
            // the startTime that callback measures from.
            CallDispatcher.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.finish2();
                        startTime = System.currentTimeMillis();
                        Logger.debug("TRPostRunnable", "http start at:" + startTime);
                    }
                }
            });
        }
        if (listener != null) {
            listener.reset();
        }
        final ApiResponse result;
        if (method == 2) {
            result = postJson(tag, url, values);
        } else {
            result = postForm(tag, url, values);
        }
        // The posted runnable rereads listener instead of this snapshot, so a cancel() in between
        // suppresses delivery.
        final ItemNotifier current = listener;
        if (current != null) {
            if (result.hasData()) {
                current.onEvent(result);
            }
            final ApiResponse result2 = result;
            CallDispatcher.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        long delta = System.currentTimeMillis() - startTime;
                        Logger.debug("TRGetRunnable", "http success at:" + delta);
                        NoopTracker.trackEvent(url, delta, result2.getCode());
                        if (result2.hasData()) {
                            listener.notifyAndPost(result2);
                        } else {
                            listener.post(result2);
                        }
                        CallDispatcher.cancelByCallback(PostTask.this);
                    }
                }
            });
        }
    }

    /**
     * Replaces each line feed with %0A and each carriage return with %0D and copies every other
     * character, so "a\r\nb" becomes "a%0D%0Ab". A null src throws NullPointerException on
     * length().
     */
    static StringBuilder encodeNewlines(String src) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0, len = src.length(); i < len; i++) {
            char c = src.charAt(i);
            switch (c) {
                case '\n':
                    encoded.append("%0A");
                    break;

                case '\r':
                    encoded.append("%0D");
                    break;

                default:
                    encoded.append(c);
            }
        }
        return encoded;
    }


    public ApiResponse postForm(String tag, String url, ContentValues values) {

        FormBody.Builder builder = new FormBody.Builder();
        if (values != null) {
            try {
                for (String name : values.keySet()) {
                    // A null value from getAsString throws inside encodeNewlines; the catch turns
                    // it into a failed ApiResponse, and no request is sent.
                    String value = encodeNewlines(values.getAsString(name)).toString();
                    builder.add(name, value);
                }
            } catch (Exception e) {
                Logger.logException(e);
                return new ApiResponse(false, e.getMessage());
            }
        }
        //创建Request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(builder.build());
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        Request request = requestBuilder.build();
        try {
            //发送Request, 并返回Response
            Call call = CallDispatcher.client.newCall(request);
            Response response = call.execute();
            return HttpBodyReader.readResponseBody(response, false);
        } catch (IOException e) {
            Logger.logException(e);
            return new ApiResponse(false, e.getMessage());
        } catch (Exception e) {
            Logger.logException(e);
            return new ApiResponse(false, e.getMessage());
        }
    }

    /**
     * The whole body comes from the "json" key; other keys are ignored, and a missing key returns
     * a failed ApiResponse without sending anything.
     */
    public ApiResponse postJson(String tag, String url, ContentValues values) {
        String json = values.getAsString("json");
        if (json == null) {
            return new ApiResponse(false, "json null");
        }
        // With no charset in the media type, OkHttp encodes the string as UTF-8 and adds that
        // charset to the content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        //创建Request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        Request request = requestBuilder.build();
        try {
            //发送Request, 并返回Response
            Call call = CallDispatcher.client.newCall(request);
            Response response = call.execute();
            return HttpBodyReader.readResponseBody(response, false);
        } catch (IOException e) {
            Logger.logException(e);
            return new ApiResponse(false, e.getMessage());
        }
    }


}
