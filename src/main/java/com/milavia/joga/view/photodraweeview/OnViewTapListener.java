package com.milavia.joga.view.photodraweeview;

import android.view.View;

/** Tap anywhere on the view, in view coordinates. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
