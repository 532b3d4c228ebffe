/*
 * Base fragment that stores a page type in its arguments and reports the fragment's visibility for
 * that type to UseTimeTracker. setCurrentPageType writes the type, onCreate reads it back, and
 * setUserVisibleHint forwards each visibility change with it. Small helpers skip host-activity
 * calls when the fragment has no activity.
 */
package com.milavia.joga.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.usetime.UseTimeTracker;

public class TRBaseFragment extends Fragment {

    protected int currentPageType;

    /**
     * Replaces the whole arguments bundle, so keys set earlier (such as the postContentEntry that
     * TRCategoryFragment reads) are lost; call it before adding other arguments.
     */
    public void setCurrentPageType(int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("current_page_type", pageType);
        setArguments(bundle);
    }

    protected boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports before userVisible is updated, using whatever currentPageType holds at that
        // moment.
        reportVisibility(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    public void reportVisibility(boolean visible) {
        UseTimeTracker.getInstance().setPageVisible(currentPageType, visible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentPageType = bundle.getInt("current_page_type");
        }
        // The hint can arrive before onCreate, while currentPageType still holds its default 0, so
        // a visible fragment reports again here with the type just read.
        if (userVisible) {
            reportVisibility(true);
        }
    }

    /**
     * Returns 0 instead of a color when there is no activity to resolve the resource against.
     */
    protected int getColor2(Activity activity, int colorId) {
        if (activity != null) {
            return ContextCompat.getColor(activity, colorId);
        } else {
            return 0;
        }
    }


    public void finishHostActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    protected void postToUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * True only when the host is a TRBaseActivity whose requireLogin() returns true; any other
     * host, or no host, gives false.
     */
    public boolean isBaseActivityReady() {
        FragmentActivity activity = getActivity();
        return activity instanceof TRBaseActivity &&
                ((TRBaseActivity) activity).requireLogin();
    }
}
