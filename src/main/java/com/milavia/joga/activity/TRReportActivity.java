/*
 * Runs a report flow for either a post or a user, chosen by the launching intent's extras. A list
 * fragment is shown first. Picking a non-"other" reason submits at once through that fragment.
 * Picking "other" swaps in a detail fragment and shows the header submit button, which is enabled
 * only while text has been typed. The fragments report back through the listener callbacks, and
 * onResultStateChanged marks the report as submitted, which changes back handling and makes
 * onDestroy show a toast. The activity is registered with SharedClient from onCreate until
 * onDestroy.
 */
package com.milavia.joga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.fragment.TRReportFragment;
import com.funny.joga.R;

public class TRReportActivity extends TRBaseActivity implements View.OnClickListener, TRReportFragment.OnReportInteractionListener {

    private static final String TAG = "TRReportActivity";

    private FragmentManager fragmentManager;

    private ImageView backButton;
    private TextView titleView;
    private ImageView submitButton;

    TRReportFragment reportFragment;
    private TRReportFragment reportDetailFragment;

    private String userId;

    private long postId;
    private int dataType;
    private boolean reportPost;
    private boolean reportUser;

    private boolean submitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setStatusBarStyle(true, ContextCompat.getColor(this, 2131099987));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep);
        // This registration is paired with the unregister call in onDestroy.
        SharedClient.getClient().register(this);
        setPortraitMode();
        // The extras are read first so that later submit calls have their target. The fragment
        // manager must be set before enterFullscreenLayout, because replaceFragment reads it.
        fragmentManager = getSupportFragmentManager();
        setLandscapeMode();
        enterFullscreenLayout();
    }

    private void setPortraitMode() {
        // Only one target is read, and reportPost wins when both flags are true. A missing id
        // falls back to 0 for postId and null for userId.
        Intent intent = getIntent();
        reportPost = intent.getBooleanExtra("reportPost", false);
        reportUser = intent.getBooleanExtra("reportUser", false);

        if (reportPost) {
            postId = intent.getLongExtra("postId", 0);
            dataType = intent.getIntExtra("dataType", 0);
        } else if (reportUser) {
            userId = intent.getStringExtra("userId");
        }
    }

    private void setLandscapeMode() {
        backButton = (ImageView) findViewById(R.id.hr);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.ut);
        titleView.setText(getText(R.string.jp));
        submitButton = (ImageView) findViewById(R.id.pb);
        // The submit button starts hidden and disabled. Choosing "other" shows it, and
        // onContentChanged enables it once text is entered.
        submitButton.setVisibility(View.GONE);
        submitButton.setImageResource(R.drawable.b8);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    private void enterFullscreenLayout() {
        reportFragment = TRReportFragment.newInstance(true, false);
        // The list fragment is also pushed onto the back stack, so after this call the stack holds
        // one entry.
        replaceFragment(R.id.fq, reportFragment);
    }

    private void exitFullscreenLayout() {
        submitButton.setVisibility(View.VISIBLE);
    }

    private void hideSubmitButton() {
        submitButton.setVisibility(View.GONE);
    }

    /**
     * 替换fragment
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment);
        // Every replacement is pushed under the same name, so each back press pops exactly one
        // screen.
        fragmentTransaction.addToBackStack(getClass().getName());// 标记为加入到返回栈中
        // Unlike commit, this does not throw if the activity's state has already been saved, but
        // the change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        Logger.debug(TAG, "backStackEntryCount:"+backStackEntryCount);

        // A count of 1 means only the list is showing, and popping it would leave an empty
        // container. For example, after "other" the count is 2, so back returns to the list. Once
        // a result has arrived, back always closes the screen.
        if(backStackEntryCount<=1 || submitted) {
            finish();

        } else {
            hideSubmitButton();

            // 弹出Fragment返回栈
            fragmentManager.popBackStack();

        }
    }

    @Override
    public void onClick(View view) {
        int vId=view.getId();

        if (vId==R.id.hr) {
            finish();
        } else if (vId==R.id.pb) {
            // reportDetailFragment is set only in the "other" branch of onReportTypeChanged, which
            // is also the only place the button is made visible.
            reportDetailFragment.hideKeyboard();
            if (reportPost) {
                reportDetailFragment.submitReportById(dataType, postId);
            } else if (reportUser) {
                reportDetailFragment.submitReportContent(userId);
            }
        }
    }

    @Override
    public void onReportTypeChanged(int type, boolean isOther) {

        Logger.debug(TAG, "onAdapterItemClicked");

        // For a non-"other" reason, the list fragment switches to its result view and sends the
        // report itself.
        if (!isOther) {
            reportFragment.showResult(reportPost, reportUser);

            if (reportPost) {
                reportFragment.submitReportById(dataType, postId);
            } else if(reportUser){
                reportFragment.submitReportContent(userId);
            }
        } else {
            reportDetailFragment = TRReportFragment.newInstance(false, true);
            // The chosen type reaches the detail fragment as "reportContent" inside the arguments
            // newInstance created. If there are no arguments, the type is dropped.
            Bundle bundle = reportDetailFragment.getArguments();
            if (bundle != null) {
                bundle.putInt("reportContent", type);
            }

            replaceFragment(R.id.fq, reportDetailFragment);

            // 显示提交按钮
            exitFullscreenLayout();
        }
    }

    @Override
    public void onContentChanged(Editable editable) {
        // An empty text disables submit, so an empty "other" report cannot be sent from the
        // header.
        if (editable.length()==0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 举报状态改变
     */
    @Override
    public void onResultStateChanged(boolean hide_post, boolean block_user) {
        // Blocking a user also sets result code -100 for the calling screen.
        if (block_user) {
            setResult(-100);
        }

        if (hide_post) {
            SimpleData simpleData = new SimpleData(117);
            SharedClient.getClient().post(simpleData);
        }

        if (block_user) {
            SimpleData simpleData = new SimpleData(140);
            // The user id is attached for the receivers. For a post report it is null.
            simpleData.setArgs(new Object[]{userId});
            SharedClient.getClient().post(simpleData);
        }
        // From here on, back finishes instead of popping, and onDestroy shows the confirmation
        // toast.
        submitted = true;

        // 隐藏提交按钮
        hideSubmitButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(submitted) {
            // The application instance is passed so the toast is not tied to the activity being
            // destroyed.
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.jt);
        }
        SharedClient.getClient().unregister(this);
    }
}
