/*
 * Drives the signed-in user's profile tab: a refreshable list whose adapter shows a user header
 * plus a fixed menu of setting rows, filled first from the cached user JSON and then from a server
 * user-info request. One debounced click listener routes header taps and menu rows to other
 * screens, asking for login first on some targets. Every screen launch goes through overridden
 * startActivity methods that honour the host activity's pending flag. Bus events received between
 * onCreate and onDestroy rebuild, refresh or defer refreshing the view, or apply a profile edit.
 * An edit with a new avatar updates the header at once, uploads the file with retries, and sends
 * the new profile to the server only after the upload succeeds.
 */
package com.milavia.joga.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.entry.TRSettingEntry;
import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.utils.ErrorCodes;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.core.view.TRImageView;
import com.milavia.core.view.system.TRSwipeRefreshLayout;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TRFansActivity;
import com.milavia.joga.activity.TRFeedbackActivity;
import com.milavia.joga.activity.TRFollowsActivity;
import com.milavia.joga.activity.TRModifyPersonalInfoActivity;
import com.milavia.joga.activity.TRSettingContentActivity;
import com.milavia.joga.activity.TRSettingUserActivity;
import com.milavia.joga.adapter.ProfileAdapter;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.callback.ViewArrayCallback;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.dialog.TRHeartDialog;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.manager.UploadManager2;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;
import com.squareup.otto.Subscribe;
import com.transsion.updater.Updater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TRNewUserAccountFragment extends TRMainGroupFragment {

    private View rootView;
    private TRBaseActivity activity;
    private TRRefreshRecycleView recyclerView;
    private ProfileAdapter adapter;
    /**
     * Menu rows in display order; buildSettingEntries clears and refills this same list, which
     * both adapter setups receive.
     */
    private List<TRSettingEntry> settingEntries = new ArrayList<>();
    private TRUserEntry userEntry;
    private UploadManager2 uploader;
    /**
     * Set by some bus events and consumed by setMenuVisibility(true) or onResume, whichever comes
     * first; each runs refreshOnVisible once and then clears it.
     */
    private boolean pendingRefresh;
    /**
     * Cleared on every user-info response; while true, the edit intents send localName and
     * localDesc instead of the loaded entry's values.
     */
    private boolean hasLocalEdits = false;
    private TRImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private View extraView;
    /**
     * Together with hasLocalEdits, makes the edit intents send an empty avatar string instead of
     * the server avatar URL.
     */
    private boolean hasLocalAvatar;
    private String localName;
    private String localDesc;
    /**
     * Values from the latest edit event (code 119), kept in fields so that
     * uploadCallback.onSuccess can submit them after the asynchronous avatar upload finishes.
     */
    private String userGender;
    private String userDesc;
    private String uploadedUrl;
    private String userName;

    /**
     * The adapter hands over its header views through this callback; arrays that are null or hold
     * fewer than four views are ignored, so the earlier references stay.
     */
    private ViewArrayCallback avatarCallback = new ViewArrayCallback() {
        @Override
        public void onViews(View[] views) {
            if (views == null || views.length < 4) return;
            avatarView = (TRImageView) views[0];
            nameView = (TextView) views[1];
            descView = (TextView) views[2];
            extraView = views[3];
        }
    };

    /**
     * If an event deferred a refresh, it runs as soon as this fragment's menu becomes visible.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && pendingRefresh) {
            refreshOnVisible();
            pendingRefresh = false;
        }
    }

    /**
     * One handler for header and menu rows, attached through the adapter; every click is dropped
     * while the list is refreshing.
     */
    private View.OnClickListener clickListener = new DebouncedClickListener(800) {
        @Override
        public void onDebouncedClick(View view) {
            int viewId = view.getId();
            if (recyclerView.isRefreshing()) return;

            // Six header targets need a signed-in user; without one, a login dialog anchored at
            // the clicked view is shown and nothing else happens.
            if (!UserSession.isLoggedIn() && (viewId == R.id.h3 || viewId == R.id.rx
                    || viewId == R.id.o8 || viewId == R.id.oa || viewId == R.id.k3
                    || viewId == R.id.o9)) {
                if (!UserSession.isLoggedIn()) {
                    UserSession.showLoginDialog(activity, view);
                    return;
                }
                return;
            }

            // Both header ids open the profile editor only once an entry is loaded; the result
            // comes back under request code 1006.
            if (userEntry != null && (viewId == R.id.h3 || viewId == R.id.rx)) {
                Intent intent = new Intent();
                // An empty avatar string stands for a pending local avatar edit; otherwise the
                // server avatar URL is passed.
                intent.putExtra("userImage", hasLocalEdits && hasLocalAvatar ? "" : userEntry.getUserAvatar());
                intent.putExtra("userName", hasLocalEdits ? localName : userEntry.getUserName());
                intent.putExtra("videoSn", userEntry.getUserId());
                intent.putExtra("userDesc", hasLocalEdits ? localDesc : userEntry.mIntroduce);
                intent.putExtra("sex", userEntry.mUserGender);
                intent.setClass(activity, TRModifyPersonalInfoActivity.class);
                activity.startActivityForResult(intent, 1006);
            } else if (viewId == R.id.o9) {
                openFollows();
                SettingStats.trackSetting("me_following_click");
            } else if (viewId == R.id.o8) {
                openFans();
                SettingStats.trackSetting("me_fans_click");
            } else if (viewId == R.id.oa) {
                if (userEntry != null) {
                    TRHeartDialog dialog = new TRHeartDialog();
                    dialog.setUserEntry(userEntry);
                    dialog.show(getChildFragmentManager(), "like");
                    SettingStats.trackSetting("me_hearts_click");
                }
            } else if (viewId == R.id.k3) {
                if (userEntry != null) {
                    Intent intent = new Intent();
                    intent.putExtra("userImage", hasLocalEdits && hasLocalAvatar ? "" : userEntry.getUserAvatar());
                    intent.putExtra("userName", hasLocalEdits ? localName : userEntry.getUserName());
                    intent.putExtra("videoSn", userEntry.getUserId());
                    // Only this editor path passes the head flag; the h3/rx path leaves it out and
                    // logs no stats event.
                    intent.putExtra("head", hasLocalAvatar);
                    intent.putExtra("userDesc", hasLocalEdits ? localDesc : userEntry.mIntroduce);
                    intent.putExtra("sex", userEntry.mUserGender);
                    intent.setClass(activity, TRModifyPersonalInfoActivity.class);
                    activity.startActivityForResult(intent, 1006);
                    SettingStats.trackSetting("me_profile_edit");
                }
            } else {
                // Any other view counts as a menu row: its entry is read from the tag stored under
                // the view's own id, and a missing tag ends in onSettingEntryClick's null return.
                onSettingEntryClick((TRSettingEntry) view.getTag(view.getId()), view);
            }
        }
    };

    /**
     * Dispatches on the entry's title resource; titles that match no branch do nothing. Content
     * screens share TRSettingContentActivity and differ only by setting_content_type, from 11 to
     * 15.
     */
    private void onSettingEntryClick(TRSettingEntry entry, View view) {
        if (entry == null) {
            return;
        }

        Intent intent = new Intent();
        // Only these three titles require login; the other rows also open for signed-out users.
        if (!UserSession.isLoggedIn() && (entry.mTitle == R.string.gl || entry.mTitle == R.string.i8 || entry.mTitle == R.string.i4)) {
            UserSession.showLoginDialog(activity, view);
            return;
        }

        int title = entry.mTitle;
        // Opening the group chat also hides the badge. openGroupChat stores the contact-us flag,
        // after which refreshAdapter computes the badge as false and incrementVisitCount stops
        // early, so the badge stays hidden.
        if (title == R.string.c9) {
            openGroupChat();

            if (adapter != null) {
                adapter.setShowBadge(false);
                adapter.refresh();
            }

            SettingStats.trackSetting("contact_us_click");
        } else if (title == R.string.gl) {
            intent.setClass(getContext(), TRSettingContentActivity.class);
            intent.putExtra("setting_content_type", 12);
            this.startActivity(intent);
            SettingStats.trackSetting("me_likes_click");
        } else if (title == R.string.i_) {
            openSettings();
            SettingStats.trackSetting("settings_click");
        } else {
            switch (title) {
                case R.string.i4:
                    intent.setClass(getContext(), TRSettingContentActivity.class);
                    intent.putExtra("setting_content_type", 13);
                    this.startActivity(intent);
                    SettingStats.trackSetting("me_collect_click");
                    break;
                case R.string.i5:
                    intent.setClass(getContext(), TRSettingContentActivity.class);
                    intent.putExtra("setting_content_type", 14);
                    this.startActivity(intent);
                    SettingStats.trackSetting("me_saved_click");
                    break;
                case R.string.i6:
                    intent.setClass(getContext(), TRFeedbackActivity.class);
                    this.startActivity(intent);
                    SettingStats.trackSetting("feedback_click");
                    break;
                case R.string.i7:
                    intent.setClass(getContext(), TRSettingContentActivity.class);
                    intent.putExtra("setting_content_type", 11);
                    this.startActivity(intent);
                    SettingStats.trackSetting("me_history_click");
                    break;
                case R.string.i8:
                    intent.setClass(getContext(), TRSettingContentActivity.class);
                    intent.putExtra("setting_content_type", 15);
                    this.startActivity(intent);
                    SettingStats.trackSetting("me_post_click");
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TRBaseActivity, or this cast throws; its pending flag gates every
        // launch below.
        activity = (TRBaseActivity) getActivity();
        // Bus registration lasts the whole fragment lifetime and is undone in onDestroy.
        SharedClient.getClient().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dv, container, false);
        recyclerView = (TRRefreshRecycleView) rootView.findViewById(R.id.x9);
        recyclerView.setGirdType(true);
        recyclerView.setIsStragedTag(false);

        // Pull-to-refresh reloads only for a signed-in user; otherwise it just stops the spinner.
        recyclerView.setOnRefreshListener(new TRSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!UserSession.isLoggedIn()) {
                    recyclerView.setRefreshing(false);
                    updateLoginState(false);
                } else {
                    loadUserInfo();
                }
            }
        });
        // Stays disabled until the first successful user-info response enables it.
        recyclerView.setRefreshEnable(false);

        if (!UserSession.isLoggedIn()) {
            updateLoginState(false);
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            updateLoginState(true);
            ToastUtils.showToast(activity, getString(R.string.ha));
        }

        // Shows the last cached profile before the network reply arrives; if the cached JSON does
        // not parse, the exception is swallowed and userEntry keeps its current value.
        try {
            if (UserSession.isLoggedIn()) {
                String cached = PreferenceStore.getLastUserJson();
                if (!StringUtils2.isBlankOrNull(cached)) {
                    JSONObject object = new JSONObject(cached);
                    userEntry = new TRUserEntry(object);
                }
            }
        } catch (Exception e) {
        }

        loadUserInfo();
        // On the first call this creates and wires the adapter with the cached entry; the server
        // response later only rebinds it.
        refreshAdapter(false);
        return rootView;
    }

    /**
     * The failed-upload check repeats here because loadUserInfo returns early, before its own
     * check, when there is no user id, no view or no network.
     */
    public void refreshOnVisible() {
        if (!UserSession.isLoggedIn()) {
            updateLoginState(false);
            return;
        }

        loadUserInfo();

        if (PreferenceStore.isUploadProfileFail()) {
            PreferenceStore.setUploadProfileFail(false);
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.j5);
        }
    }

    /**
     * Needs a non-empty user id and a created view; without a network it stops the spinner and
     * shows a toast instead of making the request.
     */
    public void loadUserInfo() {
        if (TextUtils.isEmpty(UserSession.getUserId())) return;
        if (recyclerView == null) return;

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            recyclerView.setRefreshing(false);
            ToastUtils.showToast(activity, "Network is failed!");
            return;
        }

        recyclerView.setRefreshing(true);
        // The reply arrives in userInfoCallback, which stops the spinner set on the line above.
        ServerApi.getUserInfo(activity, "", userInfoCallback);
        showPendingMessage();
    }

    /**
     * Reading and then clearing the stored flag makes the toast appear once for each recorded
     * upload failure.
     */
    public void showPendingMessage() {
        if (PreferenceStore.isUploadProfileFail()) {
            PreferenceStore.setUploadProfileFail(false);
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.j5);
        }
    }

    /**
     * Stores the raw data JSON for onCreateView to show next time, then builds the entry; null
     * data returns null and leaves the cache as it was.
     */
    private TRUserEntry parseUserEntry(JSONObject object) {
        if (object == null) return null;

        String json = object.toString();
        if (!StringUtils2.isBlankOrNull(json)) {
            PreferenceStore.setLastUserJson(json);
        }

        return new TRUserEntry(object);
    }

    /**
     * Replaces the adapter with a new one bound to no user and to freshly rebuilt entries, and
     * keeps pull-to-refresh off; unlike refreshAdapter, it sets no badge state.
     */
    private void initAdapter() {
        buildSettingEntries();
        userEntry = null;
        adapter = new ProfileAdapter(activity);
        adapter.setUserInfo(userEntry);
        adapter.setEntries(settingEntries);
        adapter.setMode(0);
        adapter.setClickListener(clickListener);
        adapter.setCallback(avatarCallback);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshEnable(false);
    }

    /**
     * The first call builds and wires the adapter; later calls only rebind the current entry and
     * list and ask the adapter to refresh.
     */
    private void refreshAdapter(boolean refresh) {
        if (adapter == null) {
            buildSettingEntries();
            adapter = new ProfileAdapter(activity);
            // The badge shows only before contact-us has been opened and once the visit counter
            // passes 1; a counter of 2 gives true, 1 gives false.
            boolean showBadge = !PreferenceStore.isContactUs() && PreferenceStore.getFirstMe() > 1;
            adapter.setShowBadge(showBadge);
            adapter.setUserInfo(userEntry);
            adapter.setEntries(settingEntries);
            adapter.setMode(0);
            adapter.setClickListener(clickListener);
            adapter.setCallback(avatarCallback);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setUserInfo(userEntry);
            adapter.setEntries(settingEntries);
            adapter.refresh();
        }
    }

    /**
     * Handles the user-info request; both paths stop the spinner first.
     */
    private ItemNotifier userInfoCallback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            recyclerView.setRefreshing(false);
            // Any delivered response drops the local-edit override, so the editor is fed server
            // values from then on.
            hasLocalEdits = false;

            if (response == null || response.toJson() == null) return;

            // Code 1000 takes the success path: the data object is cached, replaces the entry, and
            // turns pull-to-refresh on.
            if (response.getCode() == 1000) {
                JSONObject data = response.toJson().optJSONObject("data");
                TRUserEntry newEntry = parseUserEntry(data);
                if (userEntry != null) {
                    userEntry = null;
                }
                userEntry = newEntry;
                recyclerView.setRefreshEnable(true);
                refreshAdapter(false);
            } else {
                // Codes that ErrorCodes marks as special sign the user out and clear the header;
                // any other code keeps the current entry and shows a mapped error message.
                if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                    UserSession.logout();
                    userEntry = null;
                    refreshAdapter(false);
                } else {
                    refreshAdapter(false);
                    ToastUtils.showToast(activity, ErrorMessages.getErrorMessage(response.getCode()));
                }
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            recyclerView.setRefreshing(false);

            if (!UserSession.isLoggedIn()) {
                updateLoginState(false);
            } else if (userEntry == null) {
                updateLoginState(true);
            }

            // On this path the toast shows the response's own message, whatever the login state.
            ToastUtils.showToast(activity, response.getMessage());
        }
    };

    /**
     * When Updater reports a new version, the settings-updater preference is cleared and the
     * adapter redrawn before the settings screen opens with request code 1012.
     */
    private void openSettings() {
        Intent intent = new Intent(getActivity(), TRSettingUserActivity.class);
        if (Updater.hasNewVersion()) {
            PreferenceStore.setSettingUpdater(false);
        }
        adapter.refresh();
        startActivityForResult(intent, 1012);
    }

    private void openGroupChat() {
        // The flag is stored before the launch, so badge counting stops even if the pending flag
        // blocks the launch.
        PreferenceStore.setContactUs(true);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://chat.whatsapp.com/INVITE_CODE_PLACEHOLDER"));
        this.startActivity(intent);
    }

    /**
     * The insertion order here is the row order on screen; clearing first keeps repeated calls
     * from adding duplicate rows.
     */
    private void buildSettingEntries() {
        settingEntries.clear();
        settingEntries.add(new TRSettingEntry(R.string.i8, R.drawable.ol));
        settingEntries.add(new TRSettingEntry(R.string.i5, R.drawable.oh));
        settingEntries.add(new TRSettingEntry(R.string.gl, R.drawable.ok));
        settingEntries.add(new TRSettingEntry(R.string.i7, R.drawable.oj));
        settingEntries.add(new TRSettingEntry(R.string.i4, R.drawable.of));
        settingEntries.add(new TRSettingEntry(R.string.i6, R.drawable.oi));
        settingEntries.add(new TRSettingEntry(R.string.i_, R.drawable.on));
        settingEntries.add(new TRSettingEntry(R.string.c9, R.drawable.og));
    }

    private void openFollows() {
        Intent intent = new Intent(getActivity(), TRFollowsActivity.class);
        this.startActivity(intent);
    }

    private void openFans() {
        Intent intent = new Intent(getActivity(), TRFansActivity.class);
        this.startActivity(intent);
    }

    /**
     * Launches at most one screen until the host's pending flag is reset; later launches, and all
     * launches when there is no activity, are dropped without notice.
     */
    @Override
    public void startActivity(Intent intent) {
        if (activity != null && !activity.getPendingFlag()) {
            super.startActivity(intent);
            activity.setPendingFlag(true);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null && !activity.getPendingFlag()) {
            super.startActivityForResult(intent, requestCode);
            activity.setPendingFlag(true);
        }
    }

    /**
     * Bus subscriber keyed on integer codes: 101 rebuilds the adapter, 102, 111 and 114 refresh
     * now, 110 redraws, 104, 105 and 112 defer a refresh until the fragment is visible, and 119
     * applies a profile edit.
     */
    @Subscribe
    public void handleEvent(SimpleData data) {
        if (data == null) {
            return;
        }

        if (data.getCode() == 101) {
            initAdapter();
        } else if (data.getCode() == 102 || data.getCode() == 111 || data.getCode() == 114) {
            refreshOnVisible();
        } else if (data.getCode() == 110) {
            if (recyclerView != null && adapter != null) {
                adapter.refresh();
            }
        } else if (data.getCode() == 105 || data.getCode() == 104 || data.getCode() == 112) {
            pendingRefresh = true;
        } else if (data.getCode() == 119) {
            // Code 119 expects five args in a fixed order: a boolean, then avatar URL, name,
            // gender and description strings.
            Object[] args = data.getArgs();
            boolean uploaded = (boolean) args[0];
            uploadedUrl = (String) args[1];
            userName = (String) args[2];
            userGender = (String) args[3];
            userDesc = (String) args[4];

            // With true, the header shows the local avatar file URI at once and the server update
            // waits for the upload; with false, only the local entry and header change here.
            if (uploaded) {
                // Each new upload starts with a fresh retry count.
                uploadAttempts = 0;
                String path = UserSession.getInstance().getAvatarPath();
                updateUserInfo(Uri.fromFile(new File(path)).toString(), userName, userDesc, userGender);
                startUpload(path);
            } else {
                updateUserInfo(uploadedUrl, userName, userDesc, userGender);
            }
        }
    }

    /**
     * Failed attempts of the current avatar upload; the 119 handler resets it to zero.
     */
    private int uploadAttempts = 0;

    UploadManager2.UploadListener uploadCallback = new UploadManager2.UploadListener() {
        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onSuccess(String url) {
            // The final URL joins the media entry's CDN base and key; base "c/" or "c" with key
            // "k" both give "c/k".
            String qiniuKey = uploader.getMediaEntry().getQiniuKey();
            String qiniuCdn = uploader.getMediaEntry().getQiniuCdn();
            uploadedUrl = buildUrl(qiniuCdn, qiniuKey);
            // If the fragment is detached, getContext() is null and submitUserInfo skips the
            // server update.
            submitUserInfo(getContext(), uploadedUrl, userName, userGender, userDesc);
        }

        @Override
        public void onError(String key, int code) {
            // Failures 1 and 2 retry and the third gives up, so there are at most three attempts;
            // code 201 gives up at once. Giving up sets the flag that later becomes a one-time
            // toast.
            uploadAttempts++;
            if (uploadAttempts < 3 && code != 201) {
                // The retry reads the session's current avatar path, not the path that was passed
                // to startUpload.
                uploadFile(UserSession.getInstance().getAvatarPath());
            } else {
                PreferenceStore.setUploadProfileFail(true);
            }
        }
    };

    /**
     * Releases any earlier uploader first, so only the newest upload reports to uploadCallback.
     */
    private void startUpload(String path) {
        if (uploader != null) {
            uploader.release();
        }
        uploader = new UploadManager2(false);
        uploader.setListener(uploadCallback);
        uploadFile(path);
    }

    private void uploadFile(String path) {
        // Every avatar upload passes this same fixed name as the second argument.
        uploader.uploadVideo(path, "avastar_upload_compress.webp");
    }

    /**
     * Adds a slash only when the base lacks a trailing one, so the join never doubles it.
     */
    private String buildUrl(String cdnUrl, String filename) {
        if (cdnUrl.endsWith("/")) {
            return cdnUrl + filename;
        }
        return cdnUrl + "/" + filename;
    }

    /**
     * The description goes to both desc and introduce, since the edit intents read mIntroduce;
     * only adapter item 0 is redrawn.
     */
    private void updateUserInfo(String avatarUrl, String name, String desc, String gender) {
        if (userEntry != null) {
            userEntry.setUserAvatar(avatarUrl);
            userEntry.setUserName(name);
            userEntry.setUserDesc(desc);
            userEntry.setIntroduce(desc);
            userEntry.setUserGender(gender);
        }

        if (adapter != null) {
            adapter.setUserInfo(userEntry);
            adapter.refreshItem(0);
        }
    }

    /**
     * Handles the profile submission: success stays silent and special error codes sign the user
     * out. post shows a fixed toast through the application context, which needs no attached
     * fragment.
     */
    private ItemNotifier uploadListener = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse response) {
            if (response == null) return;

            if (response.getCode() != 1000) {
                if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                    UserSession.logout();
                }
            }
        }

        @Override
        public void post(ApiResponse response) {
            ToastUtils.showToast(TRApplication.getInstance(),
                    TRApplication.getInstance().getResources().getString(R.string.h7));
        }
    };

    /**
     * The context is only null-checked; the request itself uses the application context. Empty
     * names or descriptions become empty strings, others pass through StringUtils2.escapeUnicode.
     * Gender comes before desc here, while updateUserInfo takes desc before gender.
     */
    private void submitUserInfo(Context context, String avatarUrl, String name, String gender, String desc) {
        if (context == null) {
            return;
        }

        ServerApi.updateUserInfo(TRApplication.getInstance(),
                TextUtils.isEmpty(name) ? "" : StringUtils2.escapeUnicode(name),
                TextUtils.isEmpty(desc) ? "" : StringUtils2.escapeUnicode(desc),
                gender, avatarUrl, uploadListener);
    }

    /**
     * The second consumer of pendingRefresh, next to setMenuVisibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            refreshOnVisible();
            pendingRefresh = false;
        }
    }

    /**
     * Both becoming visible and onStop call incrementVisitCount, and each call adds one while the
     * counter is at or below 1.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            incrementVisitCount();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        incrementVisitCount();
    }

    /**
     * Only counters of 0 or 1 are incremented, so the value stops at 2; the step from 1 to 2 turns
     * the badge on at once. All counting stops once contact-us has been opened.
     */
    private void incrementVisitCount() {
        if (PreferenceStore.isContactUs()) return;

        int count = PreferenceStore.getFirstMe();
        if (count <= 1) {
            count++;
            PreferenceStore.setFirstMe(count);
            if (count > 1 && adapter != null) {
                adapter.setShowBadge(true);
                adapter.refresh();
            }
        }
    }

    /**
     * Unregistering first keeps bus events from reaching a destroyed fragment; the uploader is
     * released and the submission listener field cleared.
     */
    @Override
    public void onDestroy() {
        SharedClient.getClient().unregister(this);
        if (uploader != null) {
            uploader.release();
        }
        uploadListener = null;
        super.onDestroy();
    }

    private void updateLoginState(boolean isRefresh) {
    }
}
