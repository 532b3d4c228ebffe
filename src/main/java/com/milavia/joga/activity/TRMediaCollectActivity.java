/*
 * Hosts the media picker used when publishing: a local media fragment when the "publish_tag" extra
 * is "video", and a picture selection fragment otherwise, placed in container kg with the
 * activity's intent bundle as arguments.
 */
package com.milavia.joga.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.fragment.TRLocalMediaFragment;
import com.milavia.joga.fragment.TRPictureSelectionFragment;
import com.milavia.joga.manager.SelectedTagManager;
import com.funny.joga.R;

public class TRMediaCollectActivity extends TRBaseActivity {
    /**
     * Value of the "publish_tag" extra; only "video" is told apart from everything else.
     */
    String publishTag;

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the status bar style can be chosen first.
        publishTag = getIntent().getStringExtra("publish_tag");
        if ("video".equals(publishTag)) {
            setStatusBarStyle(false, ContextCompat.getColor(this, R.color.b5));
        } else {
            setStatusBarStyle(true, ContextCompat.getColor(this, R.color.cb));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        // On recreation the fragment manager already holds the restored fragment in kg, so adding
        // another would put a second one on top.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.kg);
            if (fragment != null) {
                return;
            }
        }
        if ("video".equals(publishTag)) {
            fragment = new TRLocalMediaFragment();
        } else {
            fragment = TRPictureSelectionFragment.newInstance();
        }
        fragment.setArguments(getIntentBundle());
        getSupportFragmentManager().beginTransaction().add(R.id.kg,fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Logs the exit and clears the shared selected tags before closing.
        UploadStats.trackUpload("upload_choose_img_exit");
        SelectedTagManager.getInstance().getSelectedTags().clear();
        super.onBackPressed();
    }

}
