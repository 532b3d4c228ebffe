/*
 * RemoteViews subclass that only forwards the package name and layout id.
 */
package com.milavia.joga.view;

import android.widget.RemoteViews;

public class TRRemoteViews extends RemoteViews {

	public TRRemoteViews(String packageName, int layoutId) {
		super(packageName, layoutId);
	}

}
