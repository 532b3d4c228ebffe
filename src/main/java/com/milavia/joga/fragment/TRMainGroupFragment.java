/*
 * Shows its root view only while its menu is visible and uses GONE otherwise; it does nothing
 * before the view exists.
 */
package com.milavia.joga.fragment;

import android.view.View;

public class TRMainGroupFragment extends TRBaseFragment {
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }
}
