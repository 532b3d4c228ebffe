/*
 * Base for the app's activities. It applies the stored language to the context, records screen
 * metrics, keeps test mode in step with storage permission, tracks resume state and cancels
 * dispatched network work on destroy. It also moves a video player view between its normal parent
 * and a full-screen container. A subclass first supplies the container with
 * setFullscreenContainer, and a player then arrives through onPlayerView. For landscape videos
 * attachPlayer rotates the screen and lets onConfigurationChanged enter or leave the full-screen
 * layout; for other videos it swaps the layout directly.
 */
package com.milavia.joga.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.callback.PlayerViewCallback;
import com.milavia.joga.ref.ActivityRef;
import com.milavia.joga.dialog.TRLoginDialog;
import com.milavia.joga.fragment.TRBaseFragment;
import com.milavia.joga.helper.LocaleHelper;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.player.VideoPlayerManager;
import com.milavia.joga.view.TRPlayerView;
import com.funny.joga.R;

import java.util.Locale;

public class TRBaseActivity extends FragmentActivity implements PlayerViewCallback,VideoPlayerManager.PlayStateListener {
    private TRPlayerView playerView;
    private FrameLayout fullscreenContainer;
    private ViewGroup playerParent;
    public DisplayMetrics displayMetrics;
    /**
     * Replaced in onCreate by the runtime class name of the subclass.
     */
    protected String activityName = TRBaseActivity.class.getName();
    private boolean initialized = false;
    /**
     * Orientation last acted on by the player layout code; it only changes while a player is
     * attached.
     */
    private int orientationMode = Configuration.ORIENTATION_PORTRAIT;
    private boolean paused;
    private boolean resumed;
    private boolean stopped;
    /**
     * Cleared on every resume; otherwise set only through setPendingFlag.
     */
    private boolean pendingFlag;
    private boolean keepScreenOn;
    /**
     * True while the player view sits in the full-screen container.
     */
    private boolean fullscreen;

    /**
     * Must be called before a player is attached; attachPlayer ignores players while this is null.
     */
    public void setFullscreenContainer(FrameLayout fullscreenContainer) {
        this.fullscreenContainer = fullscreenContainer;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the stored language index shapes every resource lookup of the
        // activity.
        int lang = PreferenceStore.getLanguage();
        super.attachBaseContext(wrapContext(base, lang));
    }

    /**
     * On Android N and later returns a context whose configuration uses the locale for lang; on
     * older versions returns base unchanged.
     */
    public static Context wrapContext(Context base, int lang) {
        Context ctx = base;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx = createLocaleContext(base, lang);
        }
        return ctx;
    }

    /**
     * With visible true, only the fragment at position show is told it is visible and the others
     * get no call; with visible false, every non-null fragment is told it is hidden. Positions
     * count null entries too, so for fragments (a, null, c) and show 2, only c is notified.
     */
    public void setFragmentsVisible(int show, boolean visible, TRBaseFragment... fragments) {
        int index = 0;
        for (TRBaseFragment fragment : fragments) {
            if (fragment != null) {
                if (visible) {
                    if (show == index) {
                        fragment.reportVisibility(visible);
                    }
                } else {
                    fragment.reportVisibility(visible);
                }
            }
            index++;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context ctx, int lang) {
        Resources resources = ctx.getResources();
        // Sets the locale both as primary locale and as a single-entry locale list, then builds a
        // context on that configuration.
        Locale locale = LocaleHelper.toLocale(lang);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));

        return ctx.createConfigurationContext(configuration);
    }

    /**
     * Turns off change animations so an item updated in place redraws without a cross-fade; the
     * cast requires the list's animator to be a SimpleItemAnimator.
     */
    public static void disableItemAnimation(RecyclerView recyclerView) {
        if (recyclerView != null) {
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityName = this.getClass().getName();
        new ActivityRef(this);
        super.onCreate(savedInstanceState);
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Test mode follows whether both storage permissions are already granted, and it is
        // re-checked after every permission answer.
        AppState.setTestMode(PermissionHelper.hasPermissions(this, permissions));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size is read from the default display and shared with the application object.
        TRApplication.getInstance().updateScreenSize(displayMetrics);
        // Registers for play-state changes so onPlayingChanged can keep the screen on; removed
        // again in onDestroy.
        VideoPlayerManager.getInstance().addStateListener(this);
    }

    /**
     * Window features must be requested before content is set, so this has to be called before
     * setContentView.
     */
    public void setNoTitleFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setStatusBarStyle(boolean drawMainContentUnder, int color) {
        setLightStatusBar(drawMainContentUnder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the status bar background with window.setStatusBarColor()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(color);
        }
    }

    /**
     * Acts only when the value changes, so repeated play-state callbacks do not re-log or re-apply
     * the flag.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (this.keepScreenOn != keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            Window window = getWindow();
            AppState.logBase("keepScreen " + keepScreenOn);
            if (keepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * On Lollipop and later, hide adds the full-screen flag, while showing clears it but keeps
     * content laid out under the status bar. On Marshmallow and later, supportLowProfile switches
     * the dark status bar icons on or off.
     */
    public void setSystemUiFlags(boolean hide, boolean supportLowProfile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            int flags = window.getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (supportLowProfile) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            if (hide) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }

            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Same icon switch as above without touching the full-screen flags; below Marshmallow the
     * flags are written back unchanged.
     */
    public void setLightStatusBar(boolean isLightStatusBar) {
        Window window = getWindow();
        int flags = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        resumed = true;
        stopped = false;
        // Any pending flag set before the pause is dropped when the activity returns.
        pendingFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        paused = true;
        // Pauses the shared player whenever any activity based on this class leaves the
        // foreground.
        VideoPlayerManager.getInstance().pausePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public boolean getPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the login dialog found by its tag, so it can handle the outcome
        // of activities it started.
        Fragment f = getSupportFragmentManager().findFragmentByTag("login_tag");
        if (f instanceof TRLoginDialog) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String[] nedtedPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Re-evaluated after every permission answer, whichever request it was for.
        AppState.setTestMode(PermissionHelper.hasPermissions(this, nedtedPermissions));
    }

    /**
     * Removes the pending messages queued on CallDispatcher.mainHandler with this activity as
     * token, then cancels calls tied to this context.
     */
    @Override
    protected void onDestroy() {
        if (CallDispatcher.mainHandler != null) {
            CallDispatcher.mainHandler.removeCallbacksAndMessages(this);
        }

        CallDispatcher.cancelByContext(this);
        super.onDestroy();
        // Stops play-state callbacks to this destroyed activity.
        VideoPlayerManager.getInstance().removeStateListener(this);
    }

    /**
     * Lets content draw under a transparent status bar: the layout flags extend content to the
     * top, the translucent flags are cleared and the bar background flag is added, since
     * setStatusBarColor only takes effect then. On Marshmallow and later, icons are dark when
     * isLightStatusBar is true.
     */
    public void setTransparentStatusBar(boolean isLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            int flags = window.getDecorView().getSystemUiVisibility();

            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLightStatusBar) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }

            window.getDecorView().setSystemUiVisibility(flags);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * For a two-position layout, swaps 0 and 1 in right-to-left layouts via (index + 1) % 2, so 0
     * becomes 1 and 1 becomes 0; left-to-right indexes pass through.
     */
    public int flipForRtl(int index) {
        if (isRtl()) {
            index++;
            index %= 2;
        }
        return index;
    }

    /**
     * Mirrors positions 0 to 3 in right-to-left layouts, so 0 becomes 3 and 1 becomes 2; any other
     * value is returned unchanged.
     */
    public int mirrorRtlIndex(int index) {
        if (isRtl()) {
            switch (index) {
                case 0:
                    index = 3;
                    break;
                case 1:
                    index = 2;
                    break;
                case 2:
                    index = 1;
                    break;
                case 3:
                    index = 0;
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Wraps the launch intent under the key "intent" in a new bundle.
     */
    public Bundle getIntentBundle() {
        Bundle savedState = new Bundle();
        savedState.putParcelable("intent", getIntent());
        return savedState;
    }

    /**
     * Only checks network connectivity: when offline it shows a message and returns false.
     */
    public boolean requireLogin()
    {
        if (!NetworkUtils.isConnected(this))
        {
            ToastUtils.showToast(this,getString(R.string.ha));
            return false;
        }
        return true;
    }

    @Override
    public void onPlayingChanged(boolean play) {
        // Keeps the screen on exactly while the player reports playback.
        setKeepScreenOn(play);
    }


    /**
     * Used by back handling and returns true when the press was consumed by leaving full screen.
     * In landscape it only requests portrait, and the layout is restored once
     * onConfigurationChanged arrives; otherwise the layout is restored at once.
     */
    public boolean exitFullscreenIfNeeded() {
        if (fullscreenContainer != null
                && fullscreen) {
            if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                exitFullscreenLayout();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPlayerView(TRPlayerView playerView) {
        attachPlayer(playerView);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every non-portrait orientation is handled as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitMode();
        } else { //ORIENTATION_LANDSCAPE
            setLandscapeMode();
        }
    }


    /**
     * Does nothing without a player or when already portrait, so repeated configuration changes do
     * not restore the layout twice.
     */
    private void setPortraitMode() {
        if (playerView == null || orientationMode == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        orientationMode = Configuration.ORIENTATION_PORTRAIT;
        exitFullscreenLayout();
    }

    /**
     * Skipped without a player or when already landscape, so the player is moved into the
     * container only once per rotation.
     */
    private void setLandscapeMode() {
        if (playerView == null || orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        orientationMode = Configuration.ORIENTATION_LANDSCAPE;
        enterFullscreenLayout();
        playerView.setFullScreenLayout();
    }


    /**
     * A landscape video only requests an orientation, and the layout change follows from
     * onConfigurationChanged; other videos switch layout directly while orientationMode stays
     * portrait. In both cases a second call reverses the first, toggling full screen.
     */
    public void attachPlayer(TRPlayerView playerView) {
        if (fullscreenContainer != null
                && playerView != null) {
            this.playerView = playerView;
            if (this.playerView.isLandscapeVideo()) {
                if (!fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (!fullscreen) {
                    enterFullscreenLayout();
                } else {
                    exitFullscreenLayout();
                }
            }
        }
    }


    /**
     * Hides the status bar, then reparents the player into the container at match-parent size and
     * persists the whole-screen state.
     */
    private void enterFullscreenLayout() {
        if (playerView == null) {
            return;
        }
        fullscreen = true;
        setSystemUiFlags(true, false);
        fullscreenContainer.setVisibility(View.VISIBLE);
        ViewGroup currentParent = (ViewGroup) playerView.getParent();
        // Remembers the original parent only when it is not the container itself, so entering
        // twice keeps the real parent for restoring.
        if (currentParent != fullscreenContainer) {
            playerParent = currentParent;
        }

        if (currentParent != null) {
            currentParent.removeView(playerView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                -1, -1);
        fullscreenContainer.addView(playerView, params);
        playerView.setFullScreenLayout();
        PreferenceStore.setWholeScreen(true);
    }

    /**
     * Needs a parent recorded by an earlier enter. Clearing the container detaches the player
     * before it is added back with its own stored layout params.
     */
    private void exitFullscreenLayout() {
        if (playerView == null || playerParent == null) {
            return;
        }
        fullscreen = false;
        setSystemUiFlags(false, true);
        fullscreenContainer.setVisibility(View.GONE);
        fullscreenContainer.removeAllViews();
        playerView.refreshCover();
        playerParent.addView(playerView, playerView.getCurrentViewParams());
        PreferenceStore.setWholeScreen(false);
    }

}
