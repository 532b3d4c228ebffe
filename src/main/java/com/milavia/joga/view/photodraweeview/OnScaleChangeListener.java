package com.milavia.joga.view.photodraweeview;

/** Scale changed by scaleFactor around (focusX, focusY). */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
