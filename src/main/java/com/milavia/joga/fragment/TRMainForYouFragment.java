/*
 * Feed fragment that shows the stored home list first, falls back to a bundled asset when nothing
 * is stored, and also hosts an upload card above the list. On first view it parses the preference
 * cache; if that yields nothing, it reads default_data.json on a pool thread and posts the result
 * to the UI thread, then starts a refresh. Page requests go through ServerApi.reportNetworkRate,
 * and every parsed response overwrites the cache. An event with code 128 creates an UploadManager2
 * and inflates a progress card into headerContainer, so bindViews must run first. The upload
 * listener drives the card, and releaseUploadTask posts event 129 and drops the manager.
 */
package com.milavia.joga.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.Completion;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.MediaTypeUtils;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.NetSpeedMonitor;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.components.utils.WeakTaskRunnable;
import com.milavia.core.view.TRImageView;
import com.milavia.joga.adapter.PlayerLoadingAdapter;
import com.milavia.joga.adapter.PostAdapter;
import com.milavia.joga.stats.event.HomeStats;
import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.dialog.TRExitDialog;
import com.milavia.joga.manager.PostEntryHolder;
import com.milavia.joga.manager.SelectedTagManager;
import com.milavia.joga.manager.TRLinearLayoutManager;
import com.milavia.joga.manager.UploadManager2;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TRMainForYouFragment extends TRBasePostFragment {
    /**
     * Non-null only between startUpload and releaseUploadTask; onDestroy checks it before
     * cancelling the uploader.
     */
    private UploadManager2 uploadManager;
    private PlayerLoadingAdapter listAdapter;
    /**
     * First entry of the shared selected set; when empty, the upload is treated as a text-only
     * post.
     */
    private String pendingMediaPath = null;
    /**
     * Holds the delayed removal of the upload card; onDestroy clears all its callbacks so that
     * removal cannot run after destruction.
     */
    private Handler mainHandler = new Handler();
    /**
     * In-memory copy of the last cached or parsed page, used to refill the list when it is empty.
     */
    private List<TRPostContentEntry> cachedEntries = new ArrayList<>();

    /**
     * Start time is recorded in startCompression, so each retry restarts the duration used in the
     * success and failure stats.
     */
    private long uploadStartTime;
    private long uploadEndTime;
    private long uploadFailTime;
    private View uploadItemView;
    private TextView statusText;
    private TextView retryText;
    private TextView actionText;
    private ProgressBar progressBar;
    private ImageView cancelIcon;
    private LinearLayout headerContainer;
    /**
     * SelectedTagManager singleton fetched in showUploadView; its set is cleared on success, on
     * close and in onDestroy, so a later upload does not pick up a stale path.
     */
    private SelectedTagManager pendingPathStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Upload cards are inserted into this container, so it must be bound before any upload
        // event arrives.
        headerContainer = (LinearLayout) view.findViewById(R.id.mm);
    }

    @Override
    protected void initViews() {
        // Shows cached or default entries first, then sets adapter state 1 if there is no network.
        showCachedEntries();
        if (!NetworkUtils.isNetworkAvailable(getContext()) && listAdapter != null) {
            listAdapter.showState(1, pageSize);
        }
    }

    @Override
    public void loadData(boolean refresh, boolean isSilent) {
        // A refresh first sets adapter state 0; when offline it switches to state 1, stops the
        // refresh indicator and clears isLoading without calling the base load. Non-refresh loads
        // always go to the base class.
        if (refresh && listAdapter != null) {
            listAdapter.showState(0, pageSize);
        }
        if (refresh && !NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            if (listAdapter != null) {
                listAdapter.showState(1, pageSize);
            }
            if (recyclerView != null) {
                recyclerView.setRefreshing(false);
            }
            isLoading = false;
        } else {
            super.loadData(refresh, isSilent);
        }
    }

    @Override
    protected void showEmptyState(boolean errorOccurred) {
        // With nothing listed, the cache or asset fallback is tried instead of the base empty
        // view.
        if (entries.size() <= 0) {
            showCachedEntries();
        } else {
            super.showEmptyState(errorOccurred);
        }
    }

    // Shows the cached list, or the bundled default data when nothing is cached
    private void showCachedEntries() {
        // Guarded by an empty list, so cached entries are never appended to a list that already
        // has loaded content.
        if (entries.size() <= 0) {
            loadCachedData();
            if (cachedEntries.size() <= 0) {
                // Asset parsing is asynchronous, so the list stays empty until its UI-thread post
                // runs.
                loadDefaultAssetData();
            } else {
                addEntries(cachedEntries, true);
                updateAdapter();
                loadData(true, false);
                if (cachedEntries != null && cachedEntries.size() > 0) {
                    // Records that stored data was shown: false here for the cache, true in the
                    // asset path.
                    HomeStats.trackLocalFile(false);
                }
            }
        }
    }

    @Override
    protected PostAdapter createAdapter() {
        // A typed reference is kept so showState can be called; a new adapter is built on each
        // call.
        listAdapter = new PlayerLoadingAdapter(activity.displayMetrics, playerEventListener);
        return listAdapter;
    }

    @Override
    protected void loadPage() {
        // Sends page, page size, pagination mark and the current network speed text; the result
        // reaches dataCallback.
        ServerApi.reportNetworkRate(activity, page, pageSize, paginationMark,
                NetSpeedMonitor.getInstance().getSpeedText(), dataCallback);
    }

    @Override
    protected void onEntriesUpdated(List<TRPostContentEntry> entryList) {
        super.onEntriesUpdated(entryList);
        if (listAdapter != null) {
            // Switches the adapter to state 2 once the base class has applied new entries.
            listAdapter.showState(2, pageSize);
        }
    }

    @Override
    protected List<TRPostContentEntry> parseEntries(boolean refresh, JSONObject json) {
        List<TRPostContentEntry> result = super.parseEntries(refresh, json);
        // Unlike TRMainPostListFragment, this writes every non-null page, not only refreshes, so
        // the cache and cachedEntries hold the most recently loaded page.
        if (json != null) {
            PreferenceStore.setHomePostListCache(json, currentPageType);
            cachedEntries.clear();
            cachedEntries.addAll(result);
        }
        return result;
    }

    @Override
    protected int getLoadCompleteType() {
        return 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending card removal, the uploader and the shared pending path set are all cleared so
        // nothing outlives the fragment.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (uploadManager != null) {
            uploadManager.getUploader().cancel();
        }
        if (pendingPathStore != null) {
            pendingPathStore.getSelectedTags().clear();
        }
    }

    @Override
    @com.squareup.otto.Subscribe
    public void handleEvent(SimpleData data) {
        // Event 128 carries the description in args[0] and the tags in args[1], both cast to
        // String. Every event, including 128, is still passed to the base handler.
        if (data != null && data.getCode() == 128) {
            Object[] args = data.getArgs();
            if (args != null) {
                startUpload((String) args[0], (String) args[1]);
            }
        }
        super.handleEvent(data);
    }

    private void loadDefaultAssetData() {
        // Runs on pool 1 through WeakTaskRunnable. If activity is null, the parsed entries are
        // dropped, and read or parse errors are only logged, leaving the list empty.
        ThreadPools.getPool(1).execute(new WeakTaskRunnable(new Completion() {
            @Override
            public void onComplete() {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(TRApplication.getInstance().getResources().getAssets()
                            .open("default_data.json")));
                    StringBuilder contentBuffer = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which keeps the JSON text intact
                    // because line breaks are only whitespace.
                    while ((line = reader.readLine()) != null) {
                        contentBuffer.append(line);
                    }
                    reader.close();
                    JSONObject json = new JSONObject(contentBuffer.toString());
                    final List<TRPostContentEntry> entries = TRPostContentEntry.parseArray(json);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addEntries(entries, true);
                                HomeStats.trackLocalFile(true);
                                updateAdapter();
                                loadData(true, false);
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Covers the exception path; on success the reader was already closed just
                    // above.
                    MiscUtils.closeQuietly(reader);
                }
            }
        }));
    }

    private void loadCachedData() {
        try {
            String cachedText = PreferenceStore.getHomePostListCache(currentPageType);
            // The list is cleared before parsing, so stored text that is not valid JSON leaves
            // cachedEntries empty, and showCachedEntries then falls back to the asset.
            cachedEntries.clear();
            cachedEntries.addAll(TRPostContentEntry.parseArray(new JSONObject(cachedText)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startUpload(String description, String tags) {
        // Each upload gets a fresh manager; tags and description are set before the listener and
        // the card so showUploadView can read the description.
        uploadManager = new UploadManager2();
        uploadManager.getMediaEntry().setTags(tags);
        uploadManager.getMediaEntry().setDescription(description);
        uploadManager.setListener(uploadCallback);
        showUploadView();
    }

    private void showUploadView() {
        uploadItemView = LayoutInflater.from(activity).inflate(R.layout.f_, headerContainer, false);
        // Index 0 puts the card above any other header children.
        headerContainer.addView(uploadItemView, 0);

        TRImageView previewImage = (TRImageView) uploadItemView.findViewById(R.id.ip);
        TextView descriptionText = (TextView) uploadItemView.findViewById(R.id.t9);
        statusText = (TextView) uploadItemView.findViewById(R.id.v2);
        progressBar = (ProgressBar) uploadItemView.findViewById(R.id.ld);
        cancelIcon = (ImageView) uploadItemView.findViewById(R.id.ht);
        retryText = (TextView) uploadItemView.findViewById(R.id.ub);
        cancelIcon.setOnClickListener(actionClickListener);
        retryText.setOnClickListener(actionClickListener);
        actionText = (TextView) uploadItemView.findViewById(R.id.tk);

        new TRLinearLayoutManager(TRApplication.getInstance()).setOrientation(0);

        cancelIcon.setOnClickListener(actionClickListener);
        retryText.setOnClickListener(actionClickListener);
        pendingPathStore = SelectedTagManager.getInstance();
        Iterator<String> iterator = pendingPathStore.getSelectedTags().iterator();
        // Only the first element of the set is used; an empty set leaves pendingMediaPath at its
        // previous value, which success and close reset to null.
        if (iterator.hasNext()) {
            pendingMediaPath = iterator.next();
        }

        // With a media path, the card starts at 0% with a thumbnail sized by R.dimen.gb on both
        // sides and the description hidden. A text-only post starts at 30%, hides the preview and
        // shows the unescaped description.
        if (!TextUtils.isEmpty(pendingMediaPath)) {
            statusText.setText(Html.fromHtml(getString(R.string.n2, "0%")));
            previewImage.setImagePath(Uri.parse("file://" + pendingMediaPath),
                    getResources().getDimensionPixelOffset(R.dimen.gb),
                    getResources().getDimensionPixelOffset(R.dimen.gb));
            descriptionText.setVisibility(View.INVISIBLE);
        } else {
            statusText.setText(Html.fromHtml(getString(R.string.n2, "30%")));
            String description = uploadManager.getMediaEntry().getDescription();
            previewImage.setVisibility(View.INVISIBLE);
            descriptionText.setText(StringUtils2.unescapeUnicode(description));
        }
        startCompression();
    }

    private void startCompression() {
        if (!TextUtils.isEmpty(pendingMediaPath)) {
            // Images get simulateProgress(2) and a fixed .webp output name. Every other path is
            // handled as video with simulateProgress(3) and a fixed .mp4 name, and no path means
            // publishText.
            if (MediaTypeUtils.isImage(pendingMediaPath)) {
                uploadManager.simulateProgress(2);
                uploadManager.uploadImage("img_upload_compress.webp");
            } else {
                uploadManager.simulateProgress(3);
                uploadManager.prepareVideo(pendingMediaPath, "vid_upload_compress.mp4");
            }
        } else {
            uploadManager.publishText();
        }
        uploadStartTime = System.currentTimeMillis();
    }

    /**
     * Each view change is posted through postToUiThread; isAdded checks skip UI work once the
     * fragment is detached.
     */
    UploadManager2.UploadListener uploadCallback = new UploadManager2.UploadListener() {
        @Override
        public void onSuccess(String uploadId) {
            // Path reset, set clearing and the success stat run even when the fragment is
            // detached.
            pendingMediaPath = null;
            pendingPathStore.getSelectedTags().clear();
            uploadEndTime = System.currentTimeMillis();
            UploadStats.trackUploadSuccess(uploadEndTime - uploadStartTime, uploadId);
            if (!isAdded()) {
                return;
            }
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(R.string.mh);
                    retryText.setVisibility(View.GONE);
                    cancelIcon.setVisibility(View.GONE);
                    actionText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    finishUploadSuccess();
                    if (adapter != null) {
                        // The posted entry from PostEntryHolder is inserted at the top and then
                        // cleared, so it is added only once.
                        TRPostContentEntry entry = PostEntryHolder.getInstance().getEntry();
                        if (entry != null) {
                            entries.add(0, entry);
                            updateAdapter();
                            PostEntryHolder.getInstance().setEntry(null);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(String errorMessage, int offset) {
            if (isAdded()) {
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the retry, close and action controls and resets the bar to 0 so
                        // a retry starts from empty.
                        statusText.setText(R.string.mf);
                        retryText.setVisibility(View.VISIBLE);
                        cancelIcon.setVisibility(View.VISIBLE);
                        actionText.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        uploadFailTime = System.currentTimeMillis();
                    }
                });
            }
            // The failure stat is sent whether or not the fragment is still attached.
            UploadStats.trackUploadFailed(uploadFailTime - uploadStartTime, errorMessage, offset);
        }

        @Override
        public void onProgress(final int progress) {
            if (!isAdded()) {
                return;
            }
            // For example, progress 45 becomes "45%", which is formatted into R.string.n2 and
            // rendered as HTML.
            final String percentText = progress + "%";
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    // The context is checked inside the posted runnable because the fragment can
                    // detach between posting and running.
                    if (context != null) {
                        statusText.setText(Html.fromHtml(context.getString(R.string.n2, percentText)));
                    }
                    progressBar.setProgress(progress);
                    actionText.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    cancelIcon.setVisibility(View.GONE);
                }
            });
        }
    };

    private void finishUploadSuccess() {
        // The finished card stays for 5000 ms before removal, while the manager is released
        // immediately.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                headerContainer.removeView(uploadItemView);
            }
        }, 5000L);
        releaseUploadTask();
    }

    private void retryUpload() {
        // Offline, only a toast is shown and the failure controls stay visible. Online, the card
        // is reset to 0% and startCompression reruns on the same manager.
        if (!NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.h_);
        } else {
            statusText.setText(Html.fromHtml(getString(R.string.n2, "0%")));
            actionText.setVisibility(View.GONE);
            retryText.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.GONE);
            startCompression();
        }
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // R.id.ht opens a confirm dialog and R.id.ub retries, first asking for login if
            // needed; other ids are ignored.
            if (viewId != R.id.ht) {
                if (viewId == R.id.ub) {
                    UploadStats.trackUpload("upload_failed_retry");
                    if (!UserSession.isLoggedIn()) {
                        UserSession.showLoginDialog(activity, v);
                    } else {
                        retryUpload();
                    }
                }
            } else {
                new TRExitDialog.Builder()
                        .setTitle(getString(R.string.me))
                        .setMessage(getString(R.string.md))
                        .setPositiveText(getString(R.string.ag))
                        .setNegativeText(getString(R.string.mc))
                        .setNegativeListener(new TRExitDialog.NegativeListener() {
                            @Override
                            public void onNegative() {
                                // Abandoning the upload clears the path and the shared set and
                                // deletes the compressed output only for non-images. It then
                                // releases the manager and removes the card at once.
                                pendingMediaPath = null;
                                UploadStats.trackUpload("upload_failed_close");
                                pendingPathStore.getSelectedTags().clear();
                                String compressPath = uploadManager.getMediaEntry().getCompressMediaPath();
                                if (!TextUtils.isEmpty(compressPath) && !MediaTypeUtils.isImage(compressPath)) {
                                    FileUtils.deleteRecursive(new File(compressPath));
                                }
                                releaseUploadTask();
                                headerContainer.removeView(uploadItemView);
                            }
                        }).build()
                        .show(activity.getSupportFragmentManager(), "upload");
            }
        }
    };

    private void releaseUploadTask() {
        // Posts event 129 on the shared bus, then releases and nulls the manager, so another
        // upload needs a new startUpload.
        SharedClient.getClient().post(new SimpleData(129));
        uploadManager.release();
        uploadManager = null;
    }
}
