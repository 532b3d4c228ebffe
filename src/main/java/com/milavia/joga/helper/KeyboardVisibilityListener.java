package com.milavia.joga.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes over a view, from how much of the
 * view's window stays visible.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface OnKeyboardVisibilityListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View rootView;
    private final List<OnKeyboardVisibilityListener> listeners = new ArrayList<>();
    private boolean shown;

    public KeyboardVisibilityListener(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyboardVisibilityListener addListener(OnKeyboardVisibilityListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight() - visible.bottom;
        // More than a quarter of the screen hidden counts as the keyboard.
        boolean nowShown = height > rootView.getRootView().getHeight() / 4;
        if (nowShown != shown) {
            shown = nowShown;
            for (OnKeyboardVisibilityListener listener : listeners) {
                if (nowShown) {
                    listener.onKeyboardShown(height);
                } else {
                    listener.onKeyboardHidden();
                }
            }
        }
    }
}
