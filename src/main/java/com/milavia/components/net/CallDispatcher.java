/*
 * Implements DataOperation by wrapping each request in a GetTask or PostTask, recording it in the
 * static pendingCalls list with the caller's context string and listener, and submitting it to a
 * ThreadPools executor. GET tasks go to pool 0; insert and update pick the pool from
 * options.retryCount and pass 0 or 2 as the last PostTask argument. Each cancel method walks a
 * copy of pendingCalls, calls cancel on the matching tasks and drops them from the list. Matching
 * is by task identity, by the context's toString, or by listener identity. ProgressBody posts its
 * progress callbacks through the static mainHandler.
 */
package com.milavia.components.net;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milavia.components.c.GetTask;
import com.milavia.components.c.PostTask;
import com.milavia.components.e.DataOperation;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.network.NetworkManager;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class CallDispatcher implements DataOperation {
    public static OkHttpClient client = NetworkManager.getClient();

    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestParams.RequestOptions options;

    /**
     * Static and shared by every dispatcher; each request adds an entry, and the cancel methods
     * remove the entries they match.
     */
    private static ArrayList<PendingCall> pendingCalls = new ArrayList<>();

    public CallDispatcher(RequestParams.RequestOptions requestOptions) {
        options = requestOptions;
    }

    public static void cancelByCallback(Cancellable callback) {
        // Iterates a snapshot, so removing from pendingCalls inside the loop does not disturb the
        // iteration.
        ArrayList<PendingCall> array = new ArrayList<>();
        array.addAll(pendingCalls);
        int size = array.size();
        if (size == 0) return;
        for (PendingCall pendingCall : array) {
            if (pendingCall == null) continue;
            if (pendingCall.callback == null) continue;
            // Matches by reference, so only the exact task object passed in is cancelled.
            if (pendingCall.callback == callback) {
                pendingCall.callback.cancel();
                pendingCalls.remove(pendingCall);
            }
        }
        array.clear();
    }

    public static void cancelByContext(Context context) {
        // Non-Activity contexts, including null, return at once without cancelling anything.
        if (!(context instanceof Activity)) return;
        ArrayList<PendingCall> array = new ArrayList<>();
        array.addAll(pendingCalls);
        int size = array.size();
        if (size == 0) return;
        for (PendingCall pendingCall : array) {
            if (pendingCall == null) continue;
            if (pendingCall.context == null) continue;
            if (context == null) continue;
            // Compares the string recorded at submit time with this Activity's current toString.
            if (pendingCall.context.equals(context.toString())) {
                pendingCall.callback.cancel();
                pendingCalls.remove(pendingCall);
            }
        }
        array.clear();
    }

    public static void cancelByListener(ItemNotifier listener) {
        ArrayList<PendingCall> pendingCallsCpy = new ArrayList<>(pendingCalls);
        for (PendingCall pendingCall : pendingCallsCpy) {
            if (pendingCall == null) continue;
            if (pendingCall.listener == null) continue;
            // A null listener matches nothing.
            if (listener == null) continue;
            if (pendingCall.listener == listener) {
                pendingCall.callback.cancel();
                pendingCalls.remove(pendingCall);
            }
        }
        pendingCallsCpy.clear();
    }

    public interface Cancellable {
        void cancel();
    }

    private class PendingCall {
        /**
         * Only the context's toString is kept, not the Context itself.
         */
        String context;
        Cancellable callback;
        ItemNotifier listener;

        public PendingCall(String context, Cancellable callback, ItemNotifier listener) {
            this.context = context;
            this.callback = callback;
            this.listener = listener;
        }
    }

    // region DataOperation

    @Override
    public void sync(Context context, String url, ItemNotifier listener, boolean cacheEnabled) {
        // A null context throws here, before anything is queued.
        String contextString = context.toString();
        GetTask getTask = new GetTask(url, contextString, listener, options, cacheEnabled);
        // Recorded before submission, so a cancel can find the task even before it starts running.
        pendingCalls.add(new PendingCall(contextString, getTask, listener));
        ThreadPools.getPool(0).submit(getTask);
    }

    @Override
    public void insert(Context context,
                       final String url,
                       final ContentValues contentValues,
                       ItemNotifier listener) {
        String contextString = context.toString();
        PostTask postTask = new PostTask(url,
                contentValues,
                contextString,
                listener,
                options,
                0);
        pendingCalls.add(new PendingCall(contextString, postTask, listener));
        // The pool follows retryCount; at its default of 0 this is the same six-thread pool that
        // GET uses.
        ThreadPools.getPool(options.retryCount).submit(postTask);
    }

    @Override
    public void update(Context context,
                       final String url,
                       final ContentValues contentValues,
                       ItemNotifier listener) {
        String contextString = context.toString();
        PostTask postTask = new PostTask(url,
                contentValues,
                contextString,
                listener,
                options,
                2);
        pendingCalls.add(new PendingCall(contextString, postTask, listener));
        ThreadPools.getPool(options.retryCount).submit(postTask);
    }

    // endregion
}
