/*
 * Shrinks ViewPager pages vertically by their distance from centre: full height at position 0,
 * down to a floor of 0.9 once a page is 0.1 or more off centre.
 */
package com.milavia.joga.view.banner.b;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleYPageTransformer  implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setScaleY(0.9f);
        } else if (position <= 1) {
            view.setScaleY(Math.max(0.9f, 1 - Math.abs(position)));
        } else
            view.setScaleY(0.9f);
    }
}
