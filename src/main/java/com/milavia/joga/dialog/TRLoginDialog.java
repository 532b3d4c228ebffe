/*
 * Offers Google, Facebook and Twitter login in a centered popup and reports outcomes to stats and
 * toasts. A tap checks the network, records a start time, logs the attempt and hands off to
 * ThirdPartyLogin. ThirdPartyLogin reports back through loginCallback, which drives the progress
 * bar and dismisses the dialog on server success. On success, a click saved with setPendingView is
 * replayed. Activity results are forwarded to the login manager, which is released when the dialog
 * is dismissed.
 */
package com.milavia.joga.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.activity.TROperationLoginActivity;
import com.milavia.joga.activity.TRSettingUserActivity;
import com.milavia.joga.stats.event.LoginStats;
import com.milavia.joga.stats.event.SettingStats;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.manager.ThirdPartyLogin;
import com.milavia.joga.player.VideoPlayerManager;
import com.funny.joga.R;

public class TRLoginDialog extends DialogFragment implements View.OnClickListener {
    private View googleButton;
    private View facebookButton;
    private View twitterButton;
    private TextView loginText;
    private FrameLayout backgroundLayout;
    private ThirdPartyLogin loginManager;
    private ProgressBar progressBar;

    /**
     * The click to replay after a successful login; it is cleared once replayed and kept when
     * login fails.
     */
    private View pendingView;
    /**
     * Set on each provider tap; every callback measures elapsed time from it.
     */
    private long requestStartTime;
    /**
     * Read from the arguments in onCreateView.
     */
    private String loginFrom;

    private ThirdPartyLogin.LoginCallback loginCallback = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onServerLoginSuccess(int logType, long serverDuration) {
            // Sends the bucketed total time and server time, shows the success toast, hides
            // progress and dismisses.
            LoginStats.trackLoginSuccess(String.valueOf(logType), NetworkUtils.bucketDurationShort(System.currentTimeMillis() - requestStartTime) + "serverTime:" + NetworkUtils.bucketDurationShort(serverDuration));
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.ld);
            setProgressVisible(false);
            dismiss();
            // Replay the click that required the login
            if (pendingView != null) {
                pendingView.performClick();
                pendingView = null;
            }
        }

        @Override
        public void onServerLoginError(int logType, int errorCode, String message, long serverDuration) {
            LoginStats.trackLoginFailed(String.valueOf(logType), message, VideoPlayerManager.getInstance().getNetworkSpeed(), String.valueOf(NetworkUtils.isNetworkAvailable(getContext())), NetworkUtils.bucketDurationShort(System.currentTimeMillis() - requestStartTime), NetworkUtils.bucketDurationShort(serverDuration));
            setProgressVisible(false);
            ToastUtils.showToast(TRApplication.getInstance(),
                    TRApplication.getInstance().getString(R.string.gv));
        }

        @Override
        public void onThirdAuthError(int logType, String message) {
            // No server round trip happened here, so the server duration is sent as an empty
            // string.
            LoginStats.trackLoginFailed(String.valueOf(logType),message,VideoPlayerManager.getInstance().getNetworkSpeed(),String.valueOf(NetworkUtils.isNetworkAvailable(getContext())),NetworkUtils.bucketDurationShort(System.currentTimeMillis() - requestStartTime),"");
            setProgressVisible(false);
            ToastUtils.showToast(TRApplication.getInstance(),
                    TRApplication.getInstance().getString(R.string.gv));
        }

        @Override
        public void onThirdAuthSuccess(int logType, String token, String openId) {
            // Provider auth is done and server login is pending. This is where Facebook's progress
            // appears, since its tap does not show it.
            setProgressVisible(true);
        }

        @Override
        public void onThirdAuthCancel(int logType, String message) {
            // A cancel only hides progress and logs how long the user spent before exiting.
            setProgressVisible(false);
            LoginStats.trackLoggingExit(System.currentTimeMillis() - requestStartTime, logType);
        }
    };

    /**
     * The dialog must be created here, because onCreateView reads the arguments without a null
     * check.
     */
    public static TRLoginDialog newInstance(String loginFrom) {
        TRLoginDialog trLoginDialog = new TRLoginDialog();
        Bundle args = new Bundle();
        args.putString("loginFrom", loginFrom);
        trLoginDialog.setArguments(args);
        return trLoginDialog;
    }

    public void setPendingView(View pendingView) {
        this.pendingView = pendingView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().setCanceledOnTouchOutside(false);
        }

        loginFrom = getArguments().getString("loginFrom");

        View view = inflater.inflate(R.layout.fp, container, false);
        backgroundLayout = (FrameLayout) view.findViewById(R.id.bf);
        googleButton = view.findViewById(R.id.ga);
        facebookButton = view.findViewById(R.id.f_);
        twitterButton = view.findViewById(R.id.we);
        loginText = (TextView) view.findViewById(R.id.mw);
        progressBar = (ProgressBar) view.findViewById(R.id.k_);

        backgroundLayout.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        loginText.setOnClickListener(this);

        // A new ThirdPartyLogin is created each time the view is built and reports to
        // loginCallback.
        loginManager = new ThirdPartyLogin(getActivity(), loginCallback);
        SettingStats.trackSetting("login_popup_show");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The SDK is initialised on every onStart, before any login tap can reach it.
        ThirdPartyLogin.initSdk(TRApplication.getInstance());
        Window window = getDialog().getWindow();

        window.setBackgroundDrawable(new ColorDrawable(0));

        // The host must be a TRBaseActivity, whose display metrics size the window.
        DisplayMetrics dm = ((TRBaseActivity)getActivity()).displayMetrics;

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Leaves a 32 dp margin on each side. For example, 1080 px at density 3 gives 1080 − 2 ×
        // 32 × 3 = 888 px.
        wlp.width = (int) (dm.widthPixels - 32 * dm.density * 2);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the background dismisses, since outside taps are turned off in
            // onCreateView.
            case R.id.bf:
                dismiss();
                break;
            case R.id.f_: {
                // With no network, only a toast is shown; no start time or stats are recorded.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getContext(), (CharSequence) getString(R.string.h_));
                    return;
                }
                recordStartTime();
                LoginStats.trackLoginStart("login_popup_log_in", "log_by_facebook");
                loginManager.loginByFacebook(getActivity());
            }
            break;
            case R.id.we: {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getContext(), (CharSequence) getString(R.string.h_));
                    return;
                }
                recordStartTime();
                LoginStats.trackLoginStart("login_popup_log_in", "log_by_twiter");
                loginManager.loginByTwitter(getActivity());
                // Twitter and Google show progress at the tap; Facebook waits for
                // onThirdAuthSuccess.
                setProgressVisible(true);
            }
            break;
            case R.id.ga: {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getContext(), (CharSequence) getString(R.string.h_));
                    return;
                }
                recordStartTime();
                LoginStats.trackLoginStart("login_popup_log_in", "log_by_google");
                loginManager.loginByGoogle((TRBaseActivity) getActivity());
                setProgressVisible(true);
            }
            break;
            case R.id.mw:
                // Debug or operation builds open the operation login screen and dismiss; other
                // builds open the privacy policy.
                if (TRApplication.getInstance().isDebugOrOperation()) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), TROperationLoginActivity.class);
                    view.getContext().startActivity(intent);
                    dismiss();
                } else {
                    TRSettingUserActivity.openPrivacyPolicy(getActivity());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (loginManager != null) {
            // Releases the login manager on dismissal; it is recreated only if the view is built
            // again.
            loginManager.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the provider SDK can finish its flow; loginManager is set in
        // onCreateView.
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Guards only against adding this same instance twice; no tag lookup is done here.
        if (!isAdded()) {
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                // Retry after removing any stale instance of this fragment
                try {
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void setProgressVisible(boolean visible) {
        // Uses GONE, so the hidden bar takes no layout space.
        progressBar.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    public void recordStartTime() {
        requestStartTime = System.currentTimeMillis();
    }
}
