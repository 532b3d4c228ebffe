/*
 * Shows the app version and, once a hidden developer mode is unlocked by ten quick taps on the
 * version text, replaces the logo and version with debugging tools. The tools are an id field with
 * three type tabs, a button that opens the UGC debug screen, the advertising id, a banner request
 * button and a debug on/off toggle. onCreate routes every view to one click handler and then calls
 * refreshDebugViews, which sets visibility from the persisted developer flag. Tab clicks store a
 * type of 1, 2 or 3 in tabType, and confirming sends that type with the entered id.
 */
package com.milavia.joga.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.helper.ActivityNavigator;
import com.funny.joga.R;

/**
 * 关于界面
 */
public class TRAboutUsActivity extends TRBaseActivity implements View.OnClickListener {

    private TextView versionText;
    private EditText idInput;
    private TextView confirmButton;
    private ImageView logoView;
    private RelativeLayout inputLayout;
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    /**
     * Type sent with the id on confirm; starts at 1 to match tabOne being selected in onCreate.
     */
    private int tabType = 1;
    private TextView debugButton, gaidText;
    private TextView actionButton;
    /**
     * Created while the activity is constructed on the main thread, so the delayed keyboard toggle
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Time of the last counted tap on the version text; 0 means no tap yet, and such a tap always
     * counts.
     */
    private long lastTapTime = 0;
    /**
     * Static, so the count survives leaving and reopening this screen within the same process.
     */
    private static int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window flags are in place before the base class and
        // the layout run.
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca);
        versionText = (TextView) findViewById(R.id.wv);
        logoView = (ImageView) findViewById(R.id.kd);
        inputLayout = (RelativeLayout) findViewById(R.id.cm);
        idInput = (EditText) findViewById(R.id.hj);
        confirmButton = (TextView) findViewById(R.id.g9);
        tabOne = (TextView) findViewById(R.id.x3);
        tabTwo = (TextView) findViewById(R.id.h1);
        tabThree = (TextView) findViewById(R.id.r1);
        String version = DeviceInfo.getVersionName(this);
        versionText.setText(getString(R.string.mp, version));

        TextView titleText = (TextView) findViewById(R.id.ut);
        titleText.setText(getString(R.string.a5));
        View tempView = findViewById(R.id.r_);
        tempView.setVisibility(View.GONE);
        findViewById(R.id.hr).setOnClickListener(this);
        debugButton = findViewById(R.id.u2);
        gaidText = (TextView) findViewById(R.id.g6);
        String gaid = "GAID: " + DeviceInfo.getAdvertisingId();
        gaidText.setText(gaid);
        // Selectable so the advertising id can be copied.
        gaidText.setTextIsSelectable(true);
        actionButton = (TextView) findViewById(R.id.un);
        actionButton.setOnClickListener(this);
        debugButton.setOnClickListener(this);
        versionText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        // Only the visual selection; tabType already defaults to 1.
        tabOne.setSelected(true);
        refreshDebugViews();
    }


    /**
     * When the persisted flag is on, hides version and logo and shows the id input and debug
     * views; when off, the reverse. It runs at creation and again right after the flag is first
     * turned on, so the tools appear without reopening the screen.
     */
    private void refreshDebugViews() {
        if (PreferenceStore.isDeveloperMode()) {
            versionText.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            debugButton.setVisibility(View.VISIBLE);
            gaidText.setVisibility(View.VISIBLE);
            // Runs 100 ms later, after the input layout has become visible; toggleSoftInput flips
            // the keyboard's current state rather than forcing it open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) TRAboutUsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            },100);

        } else {
            versionText.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            debugButton.setVisibility(View.GONE);
            gaidText.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
        }

        // Looked up on every refresh; the view may be absent, so it is null-checked before the
        // listener and the on/off label are set.
        toggleText = (TextView) findViewById(R.id.cc);
        if (toggleText != null) {
            toggleText.setOnClickListener(this);
            toggleText.setText(AppState.isDebug() ? "on" : "off");
        }
    }

    private TextView toggleText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wv:
                long now = System.currentTimeMillis();
                // A tap counts if it is the first or comes within 2000 ms of the previous counted
                // tap, so the gap between taps matters, not the total time. Example: taps at 0 s,
                // 1.5 s and 3 s give a count of 3.
                if (lastTapTime == 0 || now - lastTapTime < 2000) {
                    lastTapTime = now;
                    tapCount++;
                } else if (!PreferenceStore.isDeveloperMode()) {
                    lastTapTime = now;
                    tapCount = 1;
                }
                // Reached at the tenth tap; later taps keep the count at 10 or more and show the
                // toast again, while the flag is written and views refreshed only the first time.
                if (tapCount >= 10) {
                    //开启
                    if (!PreferenceStore.isDeveloperMode()) {
                        PreferenceStore.setDeveloperMode(true);
                        refreshDebugViews();
                    }
                    ToastUtils.showToastRes(v.getContext(), R.string.cf);
                }
                break;
            case R.id.g9:
                if (idInput != null) {
                    String id = idInput.getText().toString();
                    // An empty field only shows a message; nothing is opened.
                    if (TextUtils.isEmpty(id)) {
                        ToastUtils.showToast(v.getContext(), "Please input id");
                    } else {
                        // requireLogin in the base class only checks for a network connection and
                        // shows its own message when offline.
                        if (requireLogin()) {
                            Intent intent = new Intent();
                            intent.putExtra("fromInner", true);
                            // Passes the typed id and the currently selected tabType, with the
                            // fromInner extra set to true.
                            ActivityNavigator.startWebActionActivity(this, intent, id, tabType);
                        }

                    }
                }
                break;
            case R.id.x3:
                tabType = 1;
                selectTab(v);
                break;
            case R.id.h1:
                tabType = 2;
                selectTab(v);
                break;
            case R.id.hr:
                onBackPressed();
                break;
            case R.id.r1:
                tabType = 3;
                selectTab(v);
                break;
            case R.id.u2:
                Intent intent = new Intent();
                intent.setClass(this, TRDdebugUgcLookActivity.class);
                startActivity(intent);
                break;
            case R.id.un:
                if (actionButton != null) {
                    // Disabled with a different background so the request cannot be sent again
                    // until the callback re-enables it.
                    actionButton.setEnabled(false);
                    actionButton.setBackgroundResource(R.drawable.dz);
                }
                ServerApi.getBanners(this,callback);
                break;
            case R.id.cc:
                AppState.toggleDebug();
                if (toggleText != null) {
                    toggleText.setText(AppState.isDebug() ? "on" : "off");
                }

                break;
        }
    }
    /**
     * Answers the banner request: both notifyAndPost and post re-enable the button, and only
     * notifyAndPost shows a toast.
     */
    private ItemNotifier callback = new ItemNotifier() {
        @Override
        public void notifyAndPost(ApiResponse result) {
            super.notifyAndPost(result);
            if (actionButton != null) {
                actionButton.setEnabled(true);
                actionButton.setBackgroundResource(R.drawable.dy);
            }
            String msg ;
            // Code 1000 is reported as success; any other result shows its JSON, or "null" when
            // there is no result or no JSON.
            if (result != null && result.getCode() == 1000) {
                msg = "success";
            } else {
                msg = result != null && result.toJson() != null ? result.toJson().toString() : "null";
            }
            // Uses the application context, so the toast does not depend on this activity still
            // existing.
            ToastUtils.showToast(TRApplication.getInstance(), msg);
        }

        @Override
        public void post(ApiResponse b)
        {
            super.post(b);
            if (actionButton != null) {
                actionButton.setEnabled(true);
                actionButton.setBackgroundResource(R.drawable.dy);
            }
        }
    };

    /**
     * Clears all three tabs before selecting the clicked one, so exactly one stays selected; a
     * null view leaves none selected.
     */
    private void selectTab(View v) {
        tabOne.setSelected(false);
        tabTwo.setSelected(false);
        tabThree.setSelected(false);
        if (v != null) {
            v.setSelected(true);
        }
    }

}
