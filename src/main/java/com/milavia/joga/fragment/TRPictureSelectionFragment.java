/*
 * Lets the user pick local images for a post, or shoot a new one with the camera. onCreate starts
 * a background load of image folders. Its callback fills localImages from the first folder, builds
 * the folder popup and posts an adapter refresh through handler. Taps on images toggle paths in
 * the shared SelectedTagManager; that manager also keeps the chosen folder position as its mode.
 * Camera shots pass through a permission check, a path saved across recreation in capturePath, and
 * onActivityResult. The next button or a finished shot either returns RESULT_OK to the caller,
 * when the fragment was opened from publishing, or starts TRPublishActivity.
 */
package com.milavia.joga.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavia.components.entry.TRImageFolderEntry;
import com.milavia.components.entry.TRLocalImageEntry;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.adapter.FolderAdapter;
import com.milavia.joga.adapter.ImageAdapter;
import com.milavia.joga.activity.TRPublishActivity;
import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.callback.ImageFolderCallback;
import com.milavia.joga.dialog.FolderPopupWindow;
import com.milavia.joga.helper.LocalImageLoadTask;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.manager.SelectedTagManager;
import com.milavia.joga.view.GridSpacingDecoration;
import com.funny.joga.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TRPictureSelectionFragment extends TRBaseFragment implements View.OnClickListener,
        FolderAdapter.OnFolderItemClickListener, ImageAdapter.OnImageItemClickListener {
    /**
     * Backs the grid and is handed to ImageAdapter.setImages, so positions given to onImageClick
     * index into it; onFolderClick replaces its contents in place.
     */
    private List<TRLocalImageEntry> localImages = new ArrayList<>();
    /**
     * Null until the loader reports folders; the folder popup is built from it in the same
     * callback, so folder clicks arrive only after it is set.
     */
    private List<TRImageFolderEntry> folders;
    /**
     * Created with the fragment, so its posts run on the thread that built it; loader results
     * reach the adapter only through it, and onDestroy drops any pending post.
     */
    private Handler handler = new Handler();
    private ImageAdapter imageAdapter;
    private TextView nextButton;
    private ImageView closeButton;
    private int selectedPosition = -1;

    /**
     * Read from the "from_publish" extra of the "intent" parcelable argument; chooses between
     * returning RESULT_OK to the calling activity and opening the publish screen.
     */
    private boolean fromPublish;

    /**
     * Replaced by a string resource in initViews before the title is shown.
     */
    private String allFolderName = "All";
    private TextView folderNameView;
    private Drawable folderArrow;
    private View folderAnchor;
    /**
     * Stays null if the loader reports no folders; onClick checks for that before showing it.
     */
    private FolderPopupWindow folderPopup;
    /**
     * Shown while the folder popup is open and hidden again by the popup's dismiss listener.
     */
    private View folderMask;
    private Context context;
    private SelectedTagManager pictureManager;
    /**
     * Absolute path the camera is asked to write to; saved in onSaveInstanceState and restored in
     * onCreate, so the path survives if the activity is recreated while the camera app is in
     * front.
     */
    private String capturePath;

    /**
     * Keeps the context for loadFolders, which onCreate calls; onAttach runs before onCreate, so
     * it is set by then.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Sets no arguments, so fromPublish stays false unless the caller adds an "intent" argument
     * itself.
     */
    public static TRPictureSelectionFragment newInstance() {
        TRPictureSelectionFragment fragment = new TRPictureSelectionFragment();
        return fragment;
    }

    /**
     * Folder loading starts here, before any view exists, and the results reach the grid later
     * through refreshImages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capture_path");
        }
        if (getArguments() != null) {
            Intent intent = getArguments().getParcelable("intent");
            if (intent != null) {
                fromPublish = intent.getBooleanExtra("from_publish", false);
            }
        }
        pictureManager = SelectedTagManager.getInstance();
        loadFolders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initGrid(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a show event on every resume, not just the first display.
        UploadStats.trackUpload("upload_choose_img_show");
    }

    private void initViews(View view) {
        allFolderName = getString(R.string.a9);
        folderArrow = getResources().getDrawable(R.drawable.m8);
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set here
        // from the drawable's minimum size.
        folderArrow.setBounds(0, 0, folderArrow.getMinimumWidth(), folderArrow.getMinimumHeight());
        folderAnchor = view.findViewById(R.id.hg);
        folderNameView = view.findViewById(R.id.ut);
        folderNameView.setOnClickListener(this);
        folderNameView.setText(allFolderName);
        folderNameView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dw));
        folderNameView.setCompoundDrawables(null, null, folderArrow, null);
        nextButton = view.findViewById(R.id.sd);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getText(R.string.ca));
        // Half alpha marks an empty selection; onImageClick raises it to 1 once something is
        // selected.
        nextButton.setAlpha(0.5f);
        nextButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.hr);
        closeButton.setOnClickListener(this);
    }

    private void initGrid(View view) {
        folderMask = view.findViewById(R.id.xh);
        RecyclerView recyclerView = view.findViewById(R.id.oj);
        // Three columns, with spacing of 5 dp converted to pixels for the decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, MiscUtils.dp2px(context, 5.0F), false));
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(context);
        // The camera tile starts on because the initial list is the first folder;
        // onFolderClick turns it off for any folder that is not the "all" folder.
        imageAdapter.setShowCamera(true);
        imageAdapter.setListener(this);
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * onFoldersLoaded takes folder 0 as the starting grid, so it expects a non-empty list. onEmpty
     * leaves localImages empty and folderPopup null, so the folder title click then does nothing.
     */
    private void loadFolders() {
        LocalImageLoadTask localImageLoadTask = new LocalImageLoadTask(context, new ImageFolderCallback() {
            @Override
            public void onFoldersLoaded(List<TRImageFolderEntry> folderList) {
                localImages.addAll(folderList.get(0).getImageList());
                refreshImages();
                // The popup gets this copy rather than the loader's own list.
                folders = new ArrayList<>(folderList);
                folderPopup = new FolderPopupWindow(context, folders);
                folderPopup.getFolderAdapter().setFolderClickListener(TRPictureSelectionFragment.this);
                folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        folderMask.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onEmpty() {
                refreshImages();
            }
        });
        ThreadPools.getPool(1).execute(localImageLoadTask);
    }

    /**
     * Posting through handler moves the adapter update onto the handler's thread, whichever thread
     * delivered the loader result.
     */
    private void refreshImages() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageAdapter.setImages(localImages);
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * For the camera tile, the limit is checked against the current selection: with 9 paths
     * already selected it shows a toast, and with 8 it goes on to the permission check. When
     * checkPermissions returns true the camera opens at once; otherwise onRequestPermissionsResult
     * opens it on a granted result. Other tiles toggle their path, and the cell is redrawn only
     * when toggleTag returns true.
     */
    @Override
    public void onImageClick(View view, int position) {
        int selectedCount = pictureManager.getSelectedTags().size();
        TRLocalImageEntry entry = localImages.get(position);
        if (entry.isCamera()) {
            if (selectedCount < 9) {
                if (PermissionHelper.checkPermissions(this, 16064, Manifest.permission.CAMERA))
                    openCamera();
            } else {
                ToastUtils.showToastRes(context, R.string.h5);
            }
        } else {
            if (pictureManager.toggleTag(entry.getImagePath())) {
                imageAdapter.refreshItem(position, "fresh");
            }
            selectedPosition = position;
            // The next button's alpha follows the selection after the toggle, so deselecting the
            // last image dims it again.
            if (pictureManager.getSelectedTags().isEmpty()) {
                nextButton.setAlpha(0.5f);
            } else {
                nextButton.setAlpha(1f);
            }
        }
    }

    private void openCamera() {
        File outFile = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!outFile.exists()) {
            outFile.mkdir();
        }
        capturePath = outFile.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".FileProvider";
            imageUri = FileProvider.getUriForFile(context, authority, new File(capturePath));
        } else {
            imageUri = Uri.fromFile(new File(capturePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1000);
    }

    /**
     * On a successful shot with request code 1000, it first broadcasts a media scan so the new
     * file becomes visible to the media store. It then adds the path to the selection and, if
     * toggleTag returns true and the selection is non-empty, finishes the same way the next button
     * does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + capturePath);
            intent.setData(uri);
            context.sendBroadcast(intent);
            if (pictureManager.toggleTag(capturePath) && !pictureManager.getSelectedTags().isEmpty()) {
                if (fromPublish) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    openPublish();
                }
            }
        }
    }

    /**
     * finishPicking(false) finishes the host but leaves the selection and mode in
     * SelectedTagManager as they are.
     */
    private void openPublish() {
        Intent publishIntent = new Intent(getActivity(), TRPublishActivity.class);
        publishIntent.putExtra("publish_tag", "local_picture");
        startActivity(publishIntent);
        finishPicking(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_path", capturePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending post stops a queued refreshImages from touching the adapter after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The ids are the close button, the folder title and the next button. Next with an empty
     * selection only logs the event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hr:
                finishPicking(true);
                break;
            case R.id.ut:
                if (folderPopup != null) {
                    folderPopup.showAsDropDown(folderAnchor, 0, 0);
                    folderMask.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sd:
                UploadStats.trackUpload("upload_choose_img_next");
                if (!pictureManager.getSelectedTags().isEmpty()) {
                    if (fromPublish) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    } else {
                        openPublish();
                    }
                }
                break;
        }
    }

    /**
     * Cancelling clears the shared selection and mode before finishing; the non-cancel path from
     * openPublish keeps both.
     */
    private void finishPicking(boolean cancel) {
        if (cancel) {
            UploadStats.trackUpload("upload_choose_img_exit");
            pictureManager.getSelectedTags().clear();
            // Mode holds a folder position (see onFolderClick), so 0 resets it to the first
            // folder.
            pictureManager.setMode(0);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Stores the folder position as the manager's mode. If the folder's name is empty, the
     * previous title is kept. The camera tile stays only for the folder that reports isAll.
     */
    @Override
    public void onFolderClick(View view, int position) {
        pictureManager.setMode(position);
        TRImageFolderEntry folder = folders.get(position);
        String folderName = folder.getFolderName();
        if (!TextUtils.isEmpty(folderName)) {
            folderNameView.setText(folderName);
        }
        localImages.clear();
        localImages.addAll(folder.getImageList());
        if (!folder.isAll()) {
            imageAdapter.setShowCamera(false);
        } else {
            imageAdapter.setShowCamera(true);
        }
        imageAdapter.notifyDataSetChanged();
        folderPopup.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
    }
}
