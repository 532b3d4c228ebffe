/*
 * Routes an incoming link or launch intent to a user profile, a post detail screen or the main
 * screen, then closes itself. onCreate reads the launch-source flags from extras, records push and
 * open statistics, and deletes the notified message when launched from a notification.
 * handleIntent then picks the target from URI query parameters, or from string extras when there
 * is no URI. Post targets go through loadContent, which may use the post cache or request the post
 * from the server through the shared ActionCallback, whose outcome either opens the post or falls
 * back to setPortraitMode. The flags stored in onCreate later decide which extras openContent
 * forwards.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.data.PostCache;
import com.milavia.joga.tracking.FirebaseTracker;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.PushStats;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.funny.joga.R;

import java.util.List;

public class TRWebActionActivity extends TRBaseActivity {
    /**
     * One shared listener instance is passed to every content request so onDestroy can cancel
     * pending requests by this same object.
     */
    private ActionCallback callback = new ActionCallback();
    private boolean notificationFlag;
    private boolean officialNotificationFlag;
    private boolean fromInner;
    private boolean fromPushNoti;
    private boolean fromMessagePage;
    private boolean fromOutside;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_action);
        Intent intent = getIntent();
        notificationFlag = intent.getBooleanExtra("notification_flag", false);
        officialNotificationFlag = intent.getBooleanExtra("official_notification_flag", false);
        fromInner = intent.getBooleanExtra("fromInner", false);
        fromPushNoti = intent.getBooleanExtra("fromPushNoti", false);
        fromMessagePage = intent.getBooleanExtra("fromMessagePage", false);
        // Counts as an outside launch only when none of these four flags is set;
        // officialNotificationFlag is not checked, so an official-notification launch with no
        // other flag is still tracked as outside.
        fromOutside = !notificationFlag && !fromInner && !fromPushNoti && !fromMessagePage;

        if (notificationFlag) {
            handleNotificationMessage(intent);
            PushStats.trackPush("notification_click");
        }
        if (officialNotificationFlag) {
            PushStats.trackPush("notification_bar_push_click");
        }
        if (fromPushNoti) {
            // Push launches carry their tracking id and type as URI query parameters; without a
            // URI no push click is recorded.
            Uri data = intent.getData();
            if (data != null) {
                String fcmId = data.getQueryParameter("id");
                String pushType = data.getQueryParameter("type");
                PushStats.trackPushClick(pushType, fcmId);
            }
        }

        if (fromOutside) {
            ActiveStats.trackActive("joga_outside_open");
        }
        handleIntent(intent);
    }

    /**
     * A URI takes precedence over extras, and source is read only from the URI. userId outranks
     * contentId: for "?userId=42&id=7" the profile of 42 opens and post 7 is ignored; with neither
     * value the main-screen fallback runs.
     */
    public void handleIntent(Intent intent) {
        Uri data = intent.getData();
        String userId = null;
        String type = null;
        String sourceStr = null;
        String contentId = null;
        if (data != null) {
            userId = data.getQueryParameter("userId");
            contentId = data.getQueryParameter("id");
            type = data.getQueryParameter("type");
            sourceStr = data.getQueryParameter("source");
        } else {
            userId = intent.getStringExtra("extra_user_id");
            contentId = intent.getStringExtra("extra_content_id");
            type = intent.getStringExtra("extra_content_type");
        }

        if (!TextUtils.isEmpty(userId)) {
            openUserProfile(userId);
        } else {
            if (!TextUtils.isEmpty(contentId)) {
                // The type string is turned into the numeric code used both for the cache lookup
                // and the server request.
                int typeCode = PushStats.pushTypeCode(type);
                loadContent(typeCode, contentId);
            } else {
                setPortraitMode();
            }
        }

        if (!StringUtils2.isBlankOrNull(sourceStr)) {
            // Produces an event named launch_source with params source and host=start, plus an
            // others_category event whose action is "launch_source_source_<source>_host_start".
            FirebaseTracker.logOthersCategory("launch_source", "source", sourceStr, "host", "start");
        }
    }

    /**
     * Asks the server to delete the message named by extra_msg_id; the callback runs later, after
     * the activity may already have finished.
     */
    private void handleNotificationMessage(Intent intent) {
        String msgId = intent.getStringExtra("extra_msg_id");
        ServerApi.deleteMessages(this, msgId, new ItemNotifier() {
            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                // 1000 is the success code
                if (response.getCode() == 1000) {
                    int unreadCount = PreferenceStore.getUnreadMessageCount();
                    // Decrements only a positive count, so the stored value never goes below zero,
                    // and the update event is posted only when a decrement happened.
                    if (unreadCount > 0) {
                        unreadCount--;
                        PreferenceStore.setUnreadMessageCount(unreadCount);
                        SharedClient.getClient().post(new SimpleData(133));
                    }
                }
            }

            @Override
            public void post(ApiResponse response) {
                super.post(response);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any server request still pending for this activity's callback, so its result
        // cannot open screens after destruction.
        CallDispatcher.cancelByListener(callback);
    }

    /**
     * Builds a user entry carrying only the id and hands it to the profile screen, then closes
     * this activity.
     */
    private void openUserProfile(String userId) {
        TRBaseUserEntry user = new TRBaseUserEntry();
        user.setUserId(userId);
        ActivityNavigator.startPersonalPageActivity(this, user);
        finish();
    }

    /**
     * Used as the fallback for every failure or missing target: opens the main screen unless the
     * launch came from inside the app, then closes this activity.
     */
    private void setPortraitMode() {
        if (!fromInner) {
            ActivityNavigator.startMainActivity(this);
        }
        finish();
    }

    /**
     * Exactly one branch runs, chosen in the order notification, push, inner, message page,
     * outside, so a launch with several flags forwards only the first match. Comment and reply ids
     * default to 0 when absent.
     */
    private void openContent(TRPostContentEntry content) {
        Intent intent = new Intent();
        if (notificationFlag) {
            Intent intent1 = getIntent();
            intent.putExtra("fromMessgeNoti", true);
            intent.putExtra("msgCommentId", intent1.getIntExtra("msgCommentId", 0));
            intent.putExtra("msgReplyId", intent1.getIntExtra("msgReplyId", 0));
            ActivityNavigator.startPostDetailActivity(this, intent, content);
            PushStats.trackPush("notification_hook_success");
        } else if (fromPushNoti) {
            intent.putExtra("fromPushNoti", true);
            ActivityNavigator.startPostDetailActivity(this, intent, content);
        } else if (fromInner) {
            intent.putExtra("fromInner", true);
            ActivityNavigator.startPostDetailActivity(this, intent, content);
        } else if (fromMessagePage) {
            intent.putExtra("fromMessagePage", true);
            Intent intent1 = getIntent();
            if (intent1 != null) {
                intent.putExtra("msgCommentId", intent1.getIntExtra("msgCommentId", 0));
                intent.putExtra("msgReplyId", intent1.getIntExtra("msgReplyId", 0));
            }
            ActivityNavigator.startPostDetailActivity(this, intent, content);
        } else {
            intent.putExtra("fromOutSide", true);
            ActivityNavigator.startPostDetailActivity(this, intent, content);
        }
        finish();
    }

    /**
     * Only push launches consult the cache; a hit opens the post at once and skips the network.
     * Without a connection the fallback runs instead of a request.
     */
    private void loadContent(int contentType, String contentId) {
        if (fromPushNoti) {
            PostCache instance = PostCache.getInstance();
            TRPostContentEntry cache = instance.readPost(contentType, contentId);
            if (cache != null) {
                openContent(cache);
                return;
            }
        }
        if (NetworkUtils.isConnected(getApplicationContext())) {
            // The application context is passed, while the result arrives through callback, which
            // is cancelled in onDestroy.
            ServerApi.getContentInfo(getApplicationContext(), contentType, contentId, callback);
        } else {
            setPortraitMode();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.d("TRWebActionActivity", "WebActionActivity finish()");
    }

    /**
     * Turns the content response into navigation: success with at least one parsed post opens the
     * first one, anything else ends in setPortraitMode.
     */
    private class ActionCallback extends ItemNotifier {
        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            TRPostContentEntry content = null;
            // A null response or body skips both parsing and error toasts and goes straight to the
            // fallback.
            if (response != null && response.toJson() != null) {
                if (response.getCode() == 1000) {
                    AppState.logBase("josn = " + response.toJson());
                    try {
                        List<TRPostContentEntry> contents = TRPostContentEntry.parseArray(response.toJson());
                        // An empty list or a parse exception leaves content null, which leads to
                        // the fallback below.
                        if (contents != null && contents.size() > 0) {
                            content = contents.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Code 1402 gets a fixed content-unavailable text; other codes are mapped to a
                    // message by ErrorMessages.
                    if (response.getCode() == 1402) {
                        ToastUtils.showToastRes(TRApplication.getInstance(), R.string.content_unavailable);
                    } else {
                        ToastUtils.showToast(TRApplication.getInstance(), ErrorMessages.getErrorMessage(response.getCode()));
                    }
                }
            }
            if (content != null) {
                openContent(content);
            } else {
                setPortraitMode();
            }
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            ToastUtils.showToast(TRApplication.getInstance(), response != null ? response.getMessage() : getString(R.string.request_failed));
            setPortraitMode();
        }
    }
}
