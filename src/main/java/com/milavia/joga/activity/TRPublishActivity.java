/*
 * Composes a post from text, optional topic tags and the media paths held by the
 * SelectedTagManager singleton, then hands it off as a SimpleData event and closes. onCreate sizes
 * grid cells from the screen width, reads the "publish_tag" extra and the shared selection, then
 * sets up the title bar, the submit state and the body views in that order. The body setup picks
 * the publish type and asks ServerApi for tag labels, and dataCallback fills the TRLabelsView from
 * the answer. The submit button's state is recomputed from the selection and from the escaped text
 * length in the TextWatcher, with 2000 as the limit. The media picker is opened with request code
 * 10000, and onActivityResult re-reads the shared selection.
 */
package com.milavia.joga.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRTagEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.MediaTypeUtils;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.adapter.ImageGridAdapter;
import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.dialog.TRExitDialog;
import com.milavia.joga.helper.KeyboardVisibilityListener;
import com.milavia.joga.manager.SelectedTagManager;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.GridSpacingDecoration;
import com.milavia.joga.view.TRLabelsView;
import com.funny.joga.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TRPublishActivity extends TRBaseActivity implements View.OnClickListener, ImageGridAdapter.OnItemClickListener {
    private ImageView mCloseBtn;
    private ImageView mAddBtn, mAddVideoBtn;
    private TextView mTitleTv, mSubmitTv;
    private TextView mAddVideoTv;
    private TextView mAddMediaTv;
    private EditText mContent;
    private static final String TAG = TRPublishActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * Starts true because the text field requests focus in onCreate; exitFullscreenLayout reads it
     * to choose which placeholder to show.
     */
    private boolean keyboardVisible = true;
    private ImageGridAdapter mGridAdapter;
    /**
     * Both get the same value, 28% of the screen width in pixels.
     */
    private int mGridWidth, mImageSize;
    private SelectedTagManager publishManager;
    private View mSelectedMediaContainer;
    private String publishTag;
    /**
     * Length of the text after StringUtils2.escapeUnicode, updated on every edit; setLandscapeMode
     * compares it with 2000.
     */
    private int textLength;
    private TextView mTextCounter;
    private String publishType;
    /**
     * Refetched from the manager in reloadSelection; an empty list means a text-only post.
     */
    private List<String> mPaths;
    /**
     * Tag ids of the currently selected labels; each tap on a label adds or removes its id.
     */
    private List<String> selectedTagIds = new ArrayList<>();
    private TRLabelsView mLabelsView;
    /**
     * Label texts shown in mLabelsView, appended in the order of tagEntry's list so label
     * positions line up with that list.
     */
    ArrayList<String> tagList = new ArrayList<>();
    /**
     * Replaced by the data of a successful tag response; label positions index into its list.
     */
    TRTagEntry.DataBean tagEntry = new TRTagEntry.DataBean();
    /**
     * Main-thread handler. A message with what 0 shows a toast, and posted runnables carry the
     * publish and the delayed placeholder switch; onDestroy clears all of them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0){
                ToastUtils.showToastRes(TRPublishActivity.this,R.string.g2);
            }
            return false;
        }
    });

    /**
     * Answer to the tag request. A failed request or a code other than 1000 hides the label row; a
     * null body leaves the row as it is.
     */
    private ItemNotifier dataCallback = new ItemNotifier(){
        @Override
        public void post(ApiResponse response){
            mLabelsView.setVisibility(View.GONE);
        }
        @Override
        public void notifyAndPost(ApiResponse response){
            if(response.toJson()==null){
                return;
            }
            if(response.getCode() == 1000){
                Gson gson = new Gson();
                // The whole response JSON is parsed into TRTagEntry, and only its data part is
                // kept.
                TRTagEntry myEntry = gson.fromJson(response.toJson().toString(),TRTagEntry.class);
                tagEntry = myEntry.getData();

                List<TRTagEntry.DataBean.TagEntry> list = tagEntry.getList();
                for(TRTagEntry.DataBean.TagEntry temp : list){
                    tagList.add(temp.getTagName());
                }
                mLabelsView.setLabels(tagList);
            }else{
                mLabelsView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true, ContextCompat.getColor(this, 2131099987));
        setContentView(R.layout.ek);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // For example, a 1080 px wide screen gives 302.4, which is truncated to 302 px.
        double temp =  outMetrics.widthPixels * (0.28);
        mImageSize = mGridWidth = (int) temp;
        publishManager = SelectedTagManager.getInstance();
        publishTag = getIntent().getStringExtra("publish_tag");
        // Must be read before setPortraitMode, because setLandscapeMode checks mPaths.isEmpty().
        mPaths = publishManager.getSelectedTags();
        setPortraitMode();
        enterFullscreenLayout();
    }

    private void setPortraitMode() {
        mCloseBtn = findViewById(R.id.hr);
        mCloseBtn.setOnClickListener(this);

        mTitleTv = (TextView) findViewById(R.id.ut);
        mTitleTv.setText(getText(R.string.jc));
        mSubmitTv = (TextView) findViewById(R.id.sd);
        mSubmitTv.setVisibility(View.VISIBLE);
        mSubmitTv.setText(getText(R.string.iu));

        // Needs mSubmitTv assigned above. It sets the button's initial state before the click
        // listener is attached.
        setLandscapeMode();

        mSubmitTv.setOnClickListener(this);
    }

    private void setLandscapeMode() {
        // No media disables submit. With media, submit is enabled only while textLength is below
        // 2000, and at or above that the state is left unchanged.
        if (mPaths.isEmpty()) {
            mSubmitTv.setAlpha(0.5f);
            mSubmitTv.setEnabled(false);
        } else if(textLength < 2000) {
            mSubmitTv.setAlpha(1f);
            mSubmitTv.setEnabled(true);
        }
    }

    private void enterFullscreenLayout() {
        mSelectedMediaContainer = findViewById(R.id.o0);
        mRecyclerView = findViewById(R.id.ok);
        // Three columns with 10 dp spacing, matching the span count of the GridLayoutManager
        // below.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(3, MiscUtils.dp2px(this,10f), true);
        mRecyclerView.addItemDecoration(itemDecoration);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mGridAdapter = ImageGridAdapter.create(this);
        mGridAdapter.setImageSize(mImageSize);
        mGridAdapter.setListener(this);
        mRecyclerView.setAdapter(mGridAdapter);

        new KeyboardVisibilityListener(mSelectedMediaContainer)
                .addListener(keyboardListener);
        // These placeholders are assigned before the publish-type branch below, because both
        // exitFullscreenLayout and showMediaPreview toggle them.
        mEmptyContainer = findViewById(R.id.o3);
        mLoadingView = findViewById(R.id.o4);
        mContent = (EditText) findViewById(R.id.ez);
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);
        mContent.requestFocus();
        mTextCounter = (TextView) findViewById(R.id.tu);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the whole text on each change, so the counter and the limit use
                // the same escaped length that sendPublishEvent receives.
                textLength = StringUtils2.escapeUnicode(mContent.getText().toString()).length();
                mTextCounter.setText(String.format("%s/2000", textLength));
                if (s != null && mContent != null) {
                    if (!TextUtils.isEmpty(mContent.getText().toString().trim())) {
                        // At the limit the phone vibrates for 200 ms, submit is disabled and a
                        // toast is posted to the counter view's queue with 2000 passed as its
                        // duration.
                        if (textLength >= 2000) {
                            Vibrator vibrator = (Vibrator)mContent.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                            mSubmitTv.setAlpha(0.5f);
                            mSubmitTv.setEnabled(false);
                            mTextCounter.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastResWithDuration(TRPublishActivity.this,R.string.an,2000);
                                }
                            });

                        } else if (textLength > 0) {
                            mSubmitTv.setAlpha(1f);
                            mSubmitTv.setEnabled(true);
                        }
                    } else {
                        mSubmitTv.setAlpha(0.5f);
                        mSubmitTv.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Assigned before the branch below, which hides or shows this grid.
        mSelectedMediaGrid = findViewById(R.id.di);
        mAddMediaTv = (TextView) findViewById(R.id.u_);
        mAddMediaTv.setOnClickListener(this);
        mAddVideoTv = (TextView) findViewById(R.id.ua);
        mAddVideoTv.setOnClickListener(this);
        mAddBtn = (ImageView) findViewById(R.id.ih);
        mAddBtn.setOnClickListener(this);

        mAddVideoBtn = (ImageView) findViewById(R.id.ij);
        mAddVideoBtn.setOnClickListener(this);

        // "local_media" and "local_picture" show the selected media, and showMediaPreview then
        // resets publishType from the first path. "joke" gives a text-only layout. Any other tag
        // leaves publishType unset and neither layout runs.
        if ("local_media".equals(publishTag)) {
            publishType = "video";
            showMediaPreview();
        } else if ("local_picture".equals(publishTag)) {
            publishType = "image-text";
            showMediaPreview();
        } else if ("joke".equals(publishTag)) {
            publishType = "text";
            exitFullscreenLayout();
        }
        mLabelsView = (TRLabelsView) findViewById(R.id.n1);
        mLabelsView.setOnLabelSelectChangeListener(new TRLabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onSelectChanged(TextView label, Object data, boolean isSelect, int position) {
                // The position indexes tagEntry's list, so this relies on labels having been set
                // from that list in its order.
                String tagId = String.valueOf(tagEntry.getList().get(position).getTagId());
                if (selectedTagIds.contains(tagId)) {
                    selectedTagIds.remove(tagId);
                } else {
                    selectedTagIds.add(tagId);
                }
            }
        });
        //调用接口询问是否有标签数据
        ServerApi.getTypeList(TRPublishActivity.this,publishType,dataCallback);
    }

    /**
     * Switches to the text-only layout: the media grid is hidden. With the keyboard up,
     * mLoadingView is shown; with it down, mEmptyContainer is shown.
     */
    private void exitFullscreenLayout() {
        mRecyclerView.setVisibility(View.GONE);
        mSelectedMediaGrid.setVisibility(View.GONE);
        if (keyboardVisible) {
            mEmptyContainer.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mEmptyContainer.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs at least one path, since the type is taken from the first one.
     */
    private void showMediaPreview() {
        publishType = MediaTypeUtils.isVideo(mPaths.get(0))?"video":"image-text";
        mRecyclerView.setVisibility(View.VISIBLE);
        mSelectedMediaGrid.setVisibility(View.VISIBLE);
        mGridAdapter.setPaths(mPaths);
        // For video no "add" cell is appended, so only image posts can grow from the grid.
        mGridAdapter.appendAddItem(!"video".equals(publishType));
        mGridAdapter.notifyDataSetChanged();
        mEmptyContainer.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 显示媒体库
     */
    private void openMediaCollect(String publishTag) {
        UploadStats.trackUpload("upload_enter_tx_add");
        Intent intent = new Intent(this, TRMediaCollectActivity.class);
        intent.putExtra("publish_tag", publishTag);
        intent.putExtra("from_publish", true);
        // Request code 10000 is the one onActivityResult matches before reloading the selection.
        startActivityForResult(intent, 10000);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as the close button.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hr:
                UploadStats.trackUpload("upload_exit");
                showExitDialog();

                break;
            case R.id.ih:
            case R.id.u_:
                openMediaCollect("picture");
                break;
            case R.id.ij:
            case R.id.ua:
                openMediaCollect("video");
                break;
            case R.id.sd:
                // Disabled at once so a second tap cannot queue another publish before finish
                // runs; only the not-logged-in path turns it back on.
                mSubmitTv.setEnabled(false);
                mSubmitTv.setClickable(false);
                UploadStats.trackUpload("upload_post");
                if(!UserSession.isLoggedIn()){
                    UserSession.showLoginDialog(TRPublishActivity.this, v);
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setClickable(true);
                    return;
                }
                // The selected tag ids go to StringUtils2.joinStrings with "," as the separator.
                // Topic stats are tracked only when at least one tag is chosen.
                String[] lst = new String[selectedTagIds.size()];
                lst = selectedTagIds.toArray(lst );
                if(lst.length>0){
                    UploadStats.trackUploadTopics(mLabelsView.getSelectedLabs());
                }
                sendPublishEvent(StringUtils2.escapeUnicode(mContent.getText().toString()), StringUtils2.joinStrings(lst, ","));
                break;

        }
    }

    /**
     * Runs on the handler after the click returns. It posts event 128 with the content and the tag
     * string to SharedClient, then closes; if onDestroy clears the handler first, nothing is sent.
     */
    private void sendPublishEvent(String content, String tags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimpleData simpleData = new SimpleData(128);
                simpleData.setArgs(new Object[]{ content, tags});
                SharedClient.getClient().post(simpleData);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UploadStats.trackUpload("upload_enter_tx_show");
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataCallback = null;
        // Drops any pending publish runnable and the delayed placeholder switch so neither runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The negative button discards the selection and leaves. The positive listener does nothing,
     * so that choice keeps the screen as it is.
     */
    private void showExitDialog() {
        new TRExitDialog.Builder()
                .setTitle(getString(R.string.ew))
                .setMessage(getString(R.string.ev))
                .setNegativeText(getString(R.string.eu))
                .setNegativeListener(new TRExitDialog.NegativeListener() {
                    @Override
                    public void onNegative() {
                        UploadStats.trackUpload("upload_exit_leave");
                        // Leaving discards the selection by clearing the manager's list (mPaths is
                        // that list), so the next publish screen starts with no media.
                        publishManager.getSelectedTags().clear();
                        finish();
                    }
                })
                .setPositiveListener(new TRExitDialog.PositiveListener() {
                    @Override
                    public void onPositive() {
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "publish");
    }

    /**
     * Called after the picker returns OK. It re-reads the shared list, shows the grid if the list
     * is non-empty, then recomputes the submit state.
     */
    private void reloadSelection() {
        mPaths = publishManager.getSelectedTags();
        if (!mPaths.isEmpty()) {
            showMediaPreview();
        }
        setLandscapeMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the screen and selection untouched.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                reloadSelection();
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        List<String> paths = publishManager.getSelectedTags();
        List<String> adapterPaths = mGridAdapter.getPaths();
        // the "add" cell opens the media picker, any other cell is removed
        if ("add".equals(adapterPaths.get(index))) {
            openMediaCollect("picture");
        } else {
            try {
                // With more than one shared path, one cell is removed, the add cell is re-appended
                // and only the shifted range is refreshed. Otherwise the adapter is cleared
                // wholesale.
                if(paths.size()>1){
                    adapterPaths.remove(index);
                    mGridAdapter.appendAddItem(!"video".equals(publishType));
                    mGridAdapter.notifyItemRemoved(index);
                    // For example, with 4 paths and index 1, items 1 through 3 are rebound.
                    mGridAdapter.notifyItemRangeChanged(index, paths.size() - index);
                }else{
                    adapterPaths.clear();
                    mGridAdapter.notifyDataSetChanged();
                }
                // Removed from the shared list after the adapter, so a failure above still
                // rebuilds the grid from the shared list in the catch.
                paths.remove(index);
            } catch (Exception e) {
                e.printStackTrace();
                mGridAdapter.appendAddItem(!"video".equals(publishType));
                mGridAdapter.setPaths(paths);
                mGridAdapter.notifyDataSetChanged();
                Log.d(TAG, "onItemClickCallback Exception");
            }
        }
        if (paths.isEmpty()) {
            exitFullscreenLayout();
            setLandscapeMode();
        }
    }

    private View mSelectedMediaGrid;
    private RelativeLayout mEmptyContainer, mLoadingView;

    /**
     * Only acts when no media is selected, swapping mLoadingView and mEmptyContainer and recording
     * the state that exitFullscreenLayout reads.
     */
    KeyboardVisibilityListener.OnKeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener.OnKeyboardVisibilityListener() {

        @Override
        public void onKeyboardShown(int height) {
            keyboardVisible = true;
            if (mPaths.isEmpty()) {
                mEmptyContainer.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onKeyboardHidden() {
            keyboardVisible = false;
            if (mPaths.isEmpty()) {
                mLoadingView.setVisibility(View.GONE);
                // The empty placeholder appears 50 ms after the keyboard hides, through the
                // handler that onDestroy clears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmptyContainer.setVisibility(View.VISIBLE);
                    }
                },50);
            }
        }
    };
}
