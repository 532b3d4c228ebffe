/*
 * An image view that passes every touch event to an optional controller, redraws when the
 * controller asks, and lets the controller paint over the image using the border flag. On
 * ACTION_UP it times the press from ACTION_DOWN. For presses under 30 ms it reports a release, a
 * long press or a short click to the listener, chosen by flags set at ACTION_DOWN from the
 * controller's result. A release also drops the controller, after which touch results stay -1 and
 * nothing is painted over the image.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TRImagePanel extends AppCompatImageView {

    private long pressTime = -1;
    private boolean longPressed = false;
    private boolean dragging = false;
    private boolean showBorder = true;
    private String labelText = "";
    private PanelController controller;
    private ShortClockListener shortClockListener;
    private SaveTaskListener saveTaskListener;

    private boolean pressedInside = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stays -1 when there is no controller, which sends ACTION_DOWN to the branch that
        // clears longPressed.
        int res = -1;
        if (controller != null) {
            res = controller.handleTouch(event);
            if (controller.isRedrawNeeded()) {
                invalidate();
            }
        }
        // Only plain ACTION_DOWN and ACTION_UP are handled; moves, cancels and pointer events
        // still go to the controller and are consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (res == 2) {
                    longPressed = true;
                } else if (res == 4) {
                    dragging = true;
                } else {
                    // Any other result clears longPressed but leaves dragging as it was, so a drag
                    // flag carries over until a qualifying release clears it.
                    longPressed = false;
                }

                // uptimeMillis counts elapsed time since boot, not counting deep sleep.
                pressTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long timeInProcess = SystemClock.uptimeMillis() - pressTime;
                // A press from 1000 to 1020 ms gives 20 and is reported; 30 ms or more, or a
                // release in the same millisecond as the press, reports nothing.
                if (timeInProcess > 0 && timeInProcess < 30) {
                    if (shortClockListener != null) {
                        // The drag flag is checked first, so a drag release wins over a long
                        // press.
                        if (dragging) {
                            dragging = false;

                            reset();

                            if (shortClockListener != null) {
                                shortClockListener.onRelease();
                            }

                            invalidate();
                        } else if (longPressed) {
                            shortClockListener.onLongPress();
                        } else {
                            shortClockListener.onShortClick();
                        }
                    }
                }

                break;
        }
        // Returning true for every event keeps the whole gesture directed at this view.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The controller paints after super.draw, so its output appears above everything the image
        // view draws.
        super.draw(canvas);
        if (controller != null) {
            controller.drawPanel(canvas, showBorder);
        }
    }

    void reset() {
        if (controller != null) {
            controller = null;
        }
    }

    public void setOnShortClockListener(ShortClockListener l) {
        shortClockListener = l;
    }

    /**
     * With no controller the text is dropped entirely; labelText is not updated.
     */
    public void setLabelText(String text) {
        if (controller != null) {
            labelText = text;
            controller.setLabel(labelText);
            invalidate();
        }
    }

    public TRImagePanel(Context context) {
        super(context);
    }

    public TRImagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TRImagePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ShortClockListener {
        void onShortClick();
        void onLongPress();
        void onRelease();
    }

    public interface SaveTaskListener {

    }

    public void setOnSaveTaskListener(SaveTaskListener listener) {
        this.saveTaskListener = listener;
    }
}
