/*
 * Every constructor hands the superclass the application context instead of the caller's, so this
 * text view resolves styles against the application context rather than an activity.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TRTextView extends AppCompatTextView {
    public TRTextView(Context context) {
        super(context.getApplicationContext());
    }

    public TRTextView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public TRTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }
}
