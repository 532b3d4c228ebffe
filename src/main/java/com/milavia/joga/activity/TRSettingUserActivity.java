/*
 * Builds the settings screen. It wires each row to one click handler and shows the app version and
 * the combined cache size. It also shows or hides the log-out button, the contact row and the
 * new-version dot based on the session and stored preferences, checked once at creation. onClick
 * dispatches by view id to other screens, a dialog, the updater and a chat invite link, and
 * records a stats event for most actions. Cache clearing runs on a background pool, and its result
 * comes back as a message to uiHandler, which recomputes the shown size on the main thread. The
 * static openPrivacyPolicy picks a policy page by device language.
 */
package com.milavia.joga.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.components.e.Completion;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.ToastUtils;
import com.milavia.components.utils.WeakTaskRunnable;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.dialog.TRLogOutDialog;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;
import com.transsion.updater.Updater;

import java.io.File;
import java.util.Locale;

public class TRSettingUserActivity extends TRBaseActivity implements View.OnClickListener {

    private RelativeLayout userProfileItem;
    private TextView cacheSizeView;
    private Button logOutButton;
    private View logOutDivider;
    private View contactUsItem;
    private View newVersionDot;
    private RelativeLayout aboutItem;

    private String appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setStatusBarStyle(true, ContextCompat.getColor(this, 2131099987));

        setContentView(R.layout.er);

        // Rows that are never touched after setup stay local. The rows that onClick or the handler
        // change later are kept as fields.
        RelativeLayout updateRow = (RelativeLayout) findViewById(R.id.iv);
        RelativeLayout clearCacheButton = (RelativeLayout) findViewById(R.id.iw);
        RelativeLayout feedbackButton = (RelativeLayout) findViewById(R.id.nr);
        feedbackButton.setOnClickListener(this);
        RelativeLayout contactButton = (RelativeLayout) findViewById(R.id.no);
        contactButton.setOnClickListener(this);
        contactUsItem = findViewById(R.id.bw);
        // After the contact row has been tapped, PreferenceStore.isContactUs() is true, and the
        // row stays hidden on every later visit.
        contactUsItem.setVisibility(PreferenceStore.isContactUs() ? View.GONE : View.VISIBLE);

        userProfileItem = (RelativeLayout) findViewById(R.id.jg);
        userProfileItem.setOnClickListener(this);

        TextView versionNameView = (TextView) findViewById(R.id.uq);
        String versionName = DeviceInfo.getVersionName(this);
        versionNameView.setText(versionName);

        cacheSizeView = (TextView) findViewById(R.id.sk);
        logOutButton = (Button) findViewById(R.id.kj);
        logOutDivider = findViewById(R.id.kk);

        // 更新缓存大小
        updateCacheSize(cacheSizeView);

        // Login state is read only here, so these views do not change while the screen stays open.
        logOutButton.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
        logOutDivider.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);

        updateRow.setOnClickListener(this);

        clearCacheButton.setOnClickListener(this);
        logOutButton.setOnClickListener(this);

        View headView = (View) findViewById(R.id.jq);
        ImageView backButton = (ImageView) headView.findViewById(R.id.hr);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) headView.findViewById(R.id.ut);
        titleView.setText(R.string.i_);

        // 隐私政策
        RelativeLayout settingPrivacyPolicyButton = (RelativeLayout) findViewById(R.id.ob);
        settingPrivacyPolicyButton.setOnClickListener(this);
        // 历史记录
        View subscribeButton = findViewById(R.id.gj);
        subscribeButton.setOnClickListener(this);

        appVersion = PreferenceStore.getUpdateUrl();
        newVersionDot = findViewById(R.id.nj);
        boolean updateDotEnabled = PreferenceStore.isSettingActivityUpdater();
        boolean hasNewVersion = Updater.hasNewVersion();
        // The dot needs both the stored flag and a pending update. Tapping the update row clears
        // the flag.
        if (updateDotEnabled && hasNewVersion) {
            newVersionDot.setVisibility(View.VISIBLE);
        } else {
            newVersionDot.setVisibility(View.GONE);
        }

        aboutItem = (RelativeLayout) findViewById(R.id.o7);
        aboutItem.setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.hr:
                finish();
                break;

            case R.id.iv:
                // The dialog opens only when a new version exists and it is not already showing.
                // The dot preference is cleared on every tap either way.
                if (Updater.hasNewVersion() && !Updater.isDialogShowing()) {
                    Updater.showDialog(this);
                    newVersionDot.setVisibility(View.GONE);
                }
                PreferenceStore.setSettingActivityUpdater(false);
                break;

            case R.id.iw:
                setLandscapeMode();
                SettingStats.trackSetting("settings_clear_cache");
                break;

            case R.id.nr:
                Intent intent = new Intent(this, TRFeedbackActivity.class);
                startActivity(intent);
                SettingStats.trackSetting("feedback_click");
                break;

            case R.id.no:
                setPortraitMode();
                // The row is hidden right away as well as through the stored flag, so it
                // disappears without recreating the screen.
                contactUsItem.setVisibility(View.GONE);
                SettingStats.trackSetting("contact_us_click");
                break;

            case R.id.kj:
                TRLogOutDialog.newInstance().show(getSupportFragmentManager(), "login-out");
                SettingStats.trackSetting("settings_log_out");
                break;

            case R.id.jg:
                ActivityNavigator.openPlayStoreListing(this);
                break;

            case R.id.ob:
                openPrivacyPolicy(this);
                break;

            case R.id.gj:
                Intent subIntent = new Intent();
                subIntent.setClass(this, TRSettingContentActivity.class);
                // Content type 11 selects the matching title branch in TRSettingContentActivity.
                subIntent.putExtra("setting_content_type", 11);
                startActivity(subIntent);
                SettingStats.trackSetting("me_history_click");
                break;

            case R.id.o7:
                Intent aboutIntent = new Intent(this, TRAboutUsActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.language:
                startActivity(new Intent(this, TRChangeLanguageActivity.class));
                break;
            default:
                break;
        }
    }

    private void setPortraitMode() {
        // The flag is stored before the link is opened, so the row stays hidden on later visits
        // even if opening fails.
        PreferenceStore.setContactUs(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://chat.whatsapp.com/EXAMPLE_INVITE_CODE"));
        startActivity(intent);
    }

    /**
     * The handler is created while the activity is built on the main thread and uses that thread's
     * looper, so handleMessage runs where views can be updated.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1, sent after a successful clear, refreshes the size. The -1 sent on
            // failure is not handled, and the old size stays.
            if (msg.what == 1) {
                updateCacheSize(cacheSizeView);
                return true;
            }

            return false;
        }
    });

    /**
     * onCreate and uiHandler both pass cacheSizeView here, so each call recomputes the sum from
     * disk instead of reusing an older value.
     */
    public void updateCacheSize(TextView cacheSizeView) {
        File cacheDir = this.getCacheDir();
        File externalCacheDir = FileUtils.getAppExternalCacheDir(this);
        File jogaDir = new File(StoragePaths.getJogaDir());

        // The three directories are summed into one total and formatted as a single text by
        // MiscUtils.formatBytes.
        double totalSize = FileUtils.getTotalSize(new File[]{cacheDir, externalCacheDir, jogaDir});
        String cacheSize = MiscUtils.formatBytes(totalSize);
        cacheSizeView.setText(cacheSize);
    }

    private void setLandscapeMode() {
        File cacheDir = this.getCacheDir();
        File jogaDir = new File(StoragePaths.getJogaDir());
        File externalCacheDir = FileUtils.getAppExternalCacheDir(this);

        double totalSize = FileUtils.getTotalSize(new File[]{cacheDir, jogaDir, externalCacheDir});
        // Below the 10485.0 threshold, nothing is deleted and only the other toast is shown. At or
        // above it, clearing is queued.
        if(totalSize >= 10485.0) {
            // Clearing runs on pool 1 so file deletion stays off the main thread. WeakTaskRunnable
            // wraps the Completion that does the work.
            ThreadPools.getPool(1).execute(new WeakTaskRunnable(new Completion() {
                @Override
                public void onComplete() {
                    Message message = Message.obtain();
                    message.what = 1;
                    try {
                        // Only the joga directory is passed explicitly; anything else removed
                        // depends on clearCaches itself.
                        FileUtils.clearCaches(getApplicationContext(), new String[]{StoragePaths.getJogaDir()});
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure still sends a message, but with what set to -1, so the handler
                        // skips the refresh.
                        message.what = -1;
                    }
                    uiHandler.sendMessage(message);
                }
            }));
            // This toast appears as soon as the task is queued, before clearing has finished.
            ToastUtils.showToast(TRSettingUserActivity.this, getString(R.string.ar));
        } else {
            ToastUtils.showToast(TRSettingUserActivity.this, getString(R.string.he));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void openPrivacyPolicy(Context context) {
        try {
            Locale locale = Locale.getDefault();
            String url;

            // Locale.getLanguage returns a lowercase language code such as "fr", so contains
            // matches on that code. The checks run in order, and any other language gets the
            // English page.
            if (locale.getLanguage().contains("fr")) { // French
                url = "http://cdn.docs.example/group/fr1/policy";
            } else if (locale.getLanguage().contains("ar")) {
                url = "http://cdn.docs.example/group/ar1/policy";
            } else if (locale.getLanguage().contains("hi")) {
                url = "http://cdn.docs.example/group/hi1/policy";
            } else if (locale.getLanguage().contains("ru")) {
                url = "http://cdn.docs.example/group/ru1/policy";
            } else {
                url = "http://cdn.docs.example/group/en1/policy";
            }

            // Any exception while choosing or opening the page is swallowed, so a failure leaves
            // the user on the calling screen with no message.
            ActivityNavigator.startWebPage(context, url);
        } catch (Exception e) {
        }
    }
}
