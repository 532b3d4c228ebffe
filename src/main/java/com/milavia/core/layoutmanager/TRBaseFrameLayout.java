/*
 * FrameLayout whose three constructors each hand the superclass the application context obtained
 * from the given context, so the view is built with the application-level context instead of the
 * one passed in.
 */
package com.milavia.core.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TRBaseFrameLayout extends FrameLayout {

	public TRBaseFrameLayout(Context context) {
		super(context.getApplicationContext());

	}

	public TRBaseFrameLayout(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);

	}

	public TRBaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context.getApplicationContext(), attrs, defStyleAttr);

	}

}
