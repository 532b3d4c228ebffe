/*
 * A bottom-sheet menu of actions for one post. It offers sharing through a horizontal list of
 * apps, copying the share link, collecting or uncollecting the post (or, in its place, a delete
 * action), reporting, and in developer mode copying the post id. The host passes the post's
 * details as fragment arguments. onCreate reads them and builds the share title, share text and
 * cell width before onCreateView's initViews uses them, and onStart then sizes the window and
 * plays the slide-in. Delete and collect changes are announced as SimpleData events on the shared
 * Otto bus; show and dismiss use state-loss-tolerant transactions instead of the DialogFragment
 * defaults.
 */
package com.milavia.joga.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.components.db.PostCache;
import com.milavia.components.data.SharedClient;
import com.squareup.otto.Bus;
import com.milavia.components.data.SimpleData;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.adapter.ShareAppAdapter;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.stats.event.ActiveStats;
import com.milavia.joga.stats.event.PageStats;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ShareAppManager;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;

import java.util.List;

/**
 * The host must be a TRBaseActivity, because onAttach casts the context to it and a different host
 * would throw ClassCastException.
 */
public class TRMoreDialog extends DialogFragment implements View.OnClickListener {
    // constants
    private static final int ANIMATE_DURATION = 200;
    private TextView contentIdView;
    private TRBaseActivity activity;
    private TextView collectView;
    /**
     * Built once in onCreate from the share domain, post id and type name; the copy-link action
     * and the share adapter both use this same string.
     */
    private String shareText;
    private ClipboardManager clipboardManager;

    private boolean isMyself;
    private long contentId;
    private String authorName;
    private int contentType;
    private TRPostContentEntry postContentEntry;
    private boolean showDelete;
    /**
     * One fifth of the screen width in pixels; for example, a 1080 px wide screen gives 216 px for
     * each action cell.
     */
    private int itemWidth;

    private String shareTitle;
    private List<TRShareAppEntry> shareApps;

    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for string lookups, system services, the share adapter and the report screen.
        this.activity = (TRBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.db);
        // Must run before the lines below, which read authorName, contentId and contentType.
        readArguments();

        shareApps = ShareAppManager.getInstance().getShareApps();
        shareTitle = activity.getString(R.string.kq, authorName);
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);


        String shareDomain = PreferenceStore.getShareDomain();
        // A blank or null stored domain falls back to the fixed default address.
        if (StringUtils2.isBlankOrNull(shareDomain)) {
            shareDomain = "http://web.share.example/share.html";
        }

        String type = ShareAppManager.getInstance().getShareTypeName(contentType);
        // The string resource formats three values: the domain, the numeric post id and the share
        // type name for contentType.
        shareText = activity.getString(R.string.kr, shareDomain, contentId, type);
        itemWidth = getResources().getDisplayMetrics().widthPixels / 5;
    }

    /**
     * Reads the post's details from the arguments. With no arguments, or a missing key, the fields
     * keep false, 0 or null, the same values Bundle returns for absent keys.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isMyself = args.getBoolean("isMyself");
            contentId = args.getLong("contentId");
            authorName = args.getString("authorName");
            contentType = args.getInt("contentType");
            postContentEntry = args.getParcelable("postContentEntry");
            showDelete = args.getBoolean("showDelete");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        if (window != null) {
            // A fully transparent window background, so only the inflated layout draws anything.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Pins the sheet to the bottom at full width and 292 dp tall; at density 3.0 that is
            // 876 px.
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (292 * getResources().getDisplayMetrics().density);

            window.setAttributes(lp);
        }
        // Runs after the window is sized; it does nothing if the view was never inflated.
        playEnterAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.et, container, false);
        initViews();
        return contentView;
    }

    /**
     * Wires every action cell, gives each one itemWidth so five fit across the screen, and sets up
     * the share list.
     */
    private void initViews() {
        Button cancel = contentView.findViewById(R.id.pc);
        cancel.setOnClickListener(this);

        TextView delete = contentView.findViewById(R.id.td);
        LinearLayout.LayoutParams deleteLayoutParams = (LinearLayout.LayoutParams) delete.getLayoutParams();
        deleteLayoutParams.width = itemWidth;
        delete.setLayoutParams(deleteLayoutParams);
        delete.setOnClickListener(this);

        collectView = contentView.findViewById(R.id.t1);
        LinearLayout.LayoutParams collectLayoutParams = (LinearLayout.LayoutParams) collectView.getLayoutParams();
        collectLayoutParams.width = itemWidth;
        collectView.setLayoutParams(collectLayoutParams);

        TRPostContentEntry contentEntry = this.postContentEntry;
        // With no post entry the collect cell keeps its layout icon; otherwise status 1 shows n9
        // and any other status shows n8, the same mapping updateCollectIcon uses.
        if (contentEntry != null) {
            int drawableResource;
            if (contentEntry.getCollectStatus() == 1) {
                drawableResource = R.drawable.n9;
            } else {
                drawableResource = R.drawable.n8;
            }
            // API 21 added the theme-aware getDrawable; older versions take the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= 21) {
                collectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableResource, collectView.getContext().getTheme()), null, null);
            } else {
                collectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableResource), null, null);
            }
        }
        collectView.setOnClickListener(this);

        // Collect and delete share one slot, so exactly one of the two is visible.
        if (showDelete) {
            collectView.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else {
            collectView.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }

        TextView copyLink = contentView.findViewById(R.id.t_);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) copyLink.getLayoutParams();
        layoutParams.width = itemWidth;
        copyLink.setLayoutParams(layoutParams);
        copyLink.setOnClickListener(this);

        TextView tvReport = contentView.findViewById(R.id.ug);
        tvReport.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tvReport.getLayoutParams();
        layoutParams1.width = itemWidth;
        tvReport.setLayoutParams(layoutParams1);

        // Reporting is hidden when the post belongs to the current user.
        if (isMyself) {
            tvReport.setVisibility(View.GONE);
        } else {
            tvReport.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = contentView.findViewById(R.id.nh);
        recyclerView.setLayoutManager(new LinearLayoutManager(TRApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        ShareAppAdapter shareAppAdapter = ShareAppAdapter.newInstance(activity);

        String typeName = ShareAppManager.getInstance().getShareTypeName(contentType);
        shareAppAdapter.setPostId(contentId);
        shareAppAdapter.setPostType(typeName);
        shareAppAdapter.setShareUrl(shareText);
        shareAppAdapter.setShareDescription(shareTitle);
        // Picking any share app closes the sheet.
        shareAppAdapter.setClickListener(new ShareAppAdapter.ShareClickListener() {
            @Override
            public void onShareClick(int position) {
                dismiss();
            }
        });
        shareAppAdapter.setShareApps(shareApps);
        shareAppAdapter.setPostContent(postContentEntry);
        recyclerView.setAdapter(shareAppAdapter);

        contentIdView = contentView.findViewById(R.id.tr);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentIdView.getLayoutParams();
        contentIdView.setLayoutParams(layoutParams2);
        layoutParams2.width = itemWidth;

        // The id cell is filled and clickable only in developer mode; otherwise it gets no
        // listener, so the R.id.tr case in onClick cannot fire.
        if (PreferenceStore.isDeveloperMode()) {
            contentIdView.setText("" + contentId);
            contentIdView.setVisibility(View.VISIBLE);
            contentIdView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pc:
                dismiss();
                break;
            case R.id.td:
                // The dialog deletes nothing itself; it posts a SimpleData event with code 139 for
                // bus subscribers and then closes.
                Bus client = SharedClient.getClient();
                SimpleData simpleData = new SimpleData(139);
                client.post(simpleData);
                dismiss();
                break;
            case R.id.tr:
                // Copies the bare numeric id, and the toast appends the same id after its message.
                ClipData data = ClipData.newPlainText("text", "" + contentId);
                clipboardManager.setPrimaryClip(data);
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.c_) + " " + contentId, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.t_:
                // Copies the same shareText that the share adapter receives as its URL.
                ClipData data2 = ClipData.newPlainText("text", shareText);
                clipboardManager.setPrimaryClip(data2);
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.c_), Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.t1:
                //handle collect click
                handleCollect(v, this.postContentEntry);
                break;
            case R.id.ug:
                // Returning here leaves the sheet open when there is no network, so the user can
                // retry.
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    ToastUtils.showToast(v.getContext(), v.getContext().getString(R.string.ha));
                    return;
                }
                report();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentManager fragmentManager = manager;
        Fragment fragment = null;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        }
        if (!isAdded() && fragment == null) {
            try {
                manager.beginTransaction()
                        .add(this, tag)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    manager.beginTransaction()
                            .remove(this)
                            .add(this, tag)
                            .commitAllowingStateLoss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void playEnterAnimation() {
        if (contentView == null) {
            return;
        }

        // Moves from one full view height below its final place (Y 1 relative to itself) up to 0.
        Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);

        Animation animation2 = new AlphaAnimation(0, 1);

        // Passing true makes both animations share the set's decelerate interpolator; fillAfter
        // keeps the end state once the 200 ms finish.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(ANIMATE_DURATION);
        animationSet.setFillAfter(true);

        contentView.startAnimation(animationSet);
    }

    @Override
    public void dismiss() {
        try {
            if (getFragmentManager() != null && isAdded()) {
                getFragmentManager().beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TRShareDialog", "TRShareDialog dismiss exception " + e.toString());
        }
    }

    private void report() {
        // Opens the report screen with the post's id and type; onClick dismisses the sheet right
        // afterwards.
        ActivityNavigator.startReportPostActivity(activity, contentId, contentType);
    }

    private void handleCollect(View v, TRPostContentEntry data) {
        // Toggling happens only when the fragment is attached, an entry exists and requireLogin
        // returns true; a user who is not logged in gets the login dialog instead.
        if (getActivity() != null && data != null) {
            TRBaseActivity activity = (TRBaseActivity) getActivity();
            if (activity.requireLogin()) {
                if (UserSession.isLoggedIn()) {
                    toggleCollect(v, data);
                } else {
                    UserSession.showLoginDialog(activity, v);
                }
            }
        }
        // Runs on every collect click, after any toggle, so the cache stores the entry with its
        // current status.
        PostCache.save(data, 11);
    }

    private void toggleCollect(View v, TRPostContentEntry data) {
        // Status 1 becomes 2 and any other value becomes 1; for example 0 or 2 both become 1.
        int status = data.getCollectStatus() == 1 ? 2 : 1;

        data.setCollectStatus(status);
        // Stores the new status in CollectLikeCache before the stats, toast and icon update.
        CollectLikeCache.setCollect(v.getContext(), data);

        // The new status 1 logs collect_click with the data type, shows a toast and sets icon n9;
        // otherwise it logs collect_cancel and sets icon n8.
        if (data.getCollectStatus() == 1) {
            PageStats.trackPageDataType("collect_click", "type:" + data.getDataType());
            ToastUtils.showToastRes(TRApplication.getInstance(), R.string.at);
            updateCollectIcon(true);
        } else {
            ActiveStats.trackActive("collect_cancel");
            updateCollectIcon(false);
        }
        // Posts a SimpleData event with code 131 in both branches, so subscribers hear about
        // collects and uncollects alike.
        Bus client = SharedClient.getClient();
        SimpleData simpleData = new SimpleData(131);
        client.post(simpleData);
    }

    /**
     * true selects n9 and false selects n8, matching the status-1 mapping used in initViews.
     */
    private void updateCollectIcon(boolean isShow) {
        int drawableResource;
        if (isShow) {
            drawableResource = R.drawable.n9;
        } else {
            drawableResource = R.drawable.n8;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            collectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableResource, collectView.getContext().getTheme()), null, null);
        } else {
            collectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableResource), null, null);
        }
    }
}
