/*
 * Decides whether a touch falls outside an EditText by comparing the event's X and Y with the
 * view's bounds in window coordinates. Null or non-EditText views return false.
 */
package com.milavia.components.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextTouch {

    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            boolean isInEditText = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
            return !isInEditText;
        }
        return false;
    }

}
