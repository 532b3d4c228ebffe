package com.milavia.joga.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * What TRImagePanel hands its touches to and lets paint over the image.
 */
public interface PanelController {
    /** Returns 2 for a long press, 4 for a drag, anything else otherwise. */
    int handleTouch(MotionEvent event);

    boolean isRedrawNeeded();

    void drawPanel(Canvas canvas, boolean showBorder);

    void setLabel(String label);
}
