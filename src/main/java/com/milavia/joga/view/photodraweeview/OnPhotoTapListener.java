package com.milavia.joga.view.photodraweeview;

import android.view.View;

/** Tap inside the photo; x and y are fractions (0..1) of the displayed image. */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
