/*
 * A bottom sheet that lets the user choose to publish a picture, a video or a text joke, or close
 * it. Each choice logs an upload stat, builds an Intent tagged with publish_tag, and passes it to
 * PermissionHelper along with the storage permissions, then dismisses the sheet. onStart sizes and
 * dims the window at the bottom of the screen, and onResume springs the container up into place.
 */
package com.milavia.joga.dialog;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.milavia.joga.activity.TRMediaCollectActivity;
import com.milavia.joga.activity.TRPublishActivity;
import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.helper.PermissionHelper;
import com.funny.joga.R;

public class TRPublishDialog extends DialogFragment implements View.OnClickListener {
    private View pictureButton;
    private View videoButton;
    private View jokeButton;
    private ImageView closeButton;
    private ConstraintLayout dialogContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.dd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A public hook that a subclass can override to stop taps outside the sheet from closing
        // it; it returns true here.
        getDialog().setCanceledOnTouchOutside(canCancelOnTouchOutside());
        View view = inflater.inflate(R.layout.el, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The view that the spring animation in onResume moves.
        dialogContainer = view.findViewById(R.id.c9);
        pictureButton = view.findViewById(R.id.ie);
        pictureButton.setOnClickListener(this);

        videoButton = view.findViewById(R.id.io);
        videoButton.setOnClickListener(this);

        jokeButton = view.findViewById(R.id.i9);
        jokeButton.setOnClickListener(this);

        closeButton = view.findViewById(R.id.ht);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, height taken from a dimension resource, pinned to the bottom, with the
        // content behind dimmed to 0.2.
        attributes.height = getContext().getResources().getDimensionPixelOffset(R.dimen.es);
        attributes.gravity = Gravity.BOTTOM;
        window.setDimAmount(0.2f);
        window.setAttributes(attributes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts 275 px below the final place, moving up at 300 px/s, and settles at translationY
        // 0. A damping ratio of 0.75 is below 1, so it overshoots slightly. Because this is in
        // onResume, the spring replays each time the dialog returns to the foreground.
        SpringAnimation spring = new SpringAnimation(dialogContainer, DynamicAnimation.TRANSLATION_Y, 0);
        spring.getSpring().setDampingRatio(0.75f);
        spring.getSpring().setStiffness(250f);
        spring.setStartValue(275);
        spring.setStartVelocity(-300);
        spring.start();
    }

    public boolean canCancelOnTouchOutside() {
        return true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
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

    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        FragmentActivity activity = getActivity();
        // The intent needs the activity, so clicks are ignored once the fragment is detached.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        switch (viewId) {
            case R.id.ie:
                UploadStats.trackUpload("upload_img");
                intent.putExtra("publish_tag", "picture");
                intent.setClass(getActivity(), TRMediaCollectActivity.class);
                // The flag is true for both media choices and false for the joke choice; in each
                // case PermissionHelper gets the intent and the same two storage permissions.
                PermissionHelper.requestPermissionsThen(activity, true, intent, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Each choice dismisses at once and leaves the rest of the flow to
                // PermissionHelper and the started activity.
                dismiss();
                break;
            case R.id.io:
                UploadStats.trackUpload("upload_vd");
                intent.putExtra("publish_tag", "video");
                intent.setClass(getActivity(), TRMediaCollectActivity.class);
                PermissionHelper.requestPermissionsThen(activity, true, intent, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                dismiss();
                break;
            case R.id.i9:
                UploadStats.trackUpload("upload_tx");
                intent.setClass(getActivity(), TRPublishActivity.class);
                intent.putExtra("publish_tag", "joke");
                PermissionHelper.requestPermissionsThen(activity, false, intent, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                dismiss();
                break;
            case R.id.ht:
                // Close logs its own stat before dismissing, so closes are counted apart from
                // publish choices.
                UploadStats.trackUpload("upload_close");
                dismiss();
                break;
        }
    }
}
