/*
 * Scales and shifts ViewPager pages into a coverflow: the centred page is drawn at full size, and
 * its neighbours shrink to 0.67 and slide in toward it. The padding ratio and the page width are
 * measured on the first transformPage call that finds them unset and are then cached, so later
 * padding or size changes are not picked up.
 */
package com.milavia.joga.view.banner.b;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverflowPageTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;
    private int pageMargin;
    private float translationDistance = 0.0F;
    private float pageWidth = 0.0F;
    private float paddingRatio = 0.0F;

    public CoverflowPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {
        if (this.paddingRatio == 0.0F) {
            float padding = (float) this.viewPager.getPaddingLeft();
            float paddingRight = (float) this.viewPager.getPaddingRight();
            this.paddingRatio = padding / (this.viewPager.getMeasuredWidth() - padding - paddingRight);
        }

        // Example: padding of 60 on each side of a 720-wide pager gives a ratio of 60 / 600 = 0.1,
        // so a page the pager reports at 0.1 is treated as centred.
        position -= this.paddingRatio;
        if (this.pageWidth == 0.0F) {
            this.pageWidth = (float) view.getWidth();
            // For a 600-wide page this is 600 * 0.33 / 2 = 99, half the width lost at minimum
            // scale, so shrunken neighbours are pulled in by that much.
            this.translationDistance = this.pageWidth * 0.32999998F / 2.0F;
        }

        if (position <= -1.0F) {
            view.setTranslationX((float) this.pageMargin + this.translationDistance);
            view.setScaleX(0.67F);
            view.setScaleY(0.67F);
        } else if ((double) position <= 1.0D) {
            // At position 0 the added scale is 0.33, giving 1.0; at 0.5 it is 0.165, giving 0.835.
            float scale = 0.32999998F * Math.abs(1.0F - Math.abs(position));
            float translate = -this.translationDistance * position;
            if ((double) position <= -0.5D) {
                view.setTranslationX(translate + (float) this.pageMargin * Math.abs(Math.abs(position) - 0.5F) / 0.5F);
            } else if (position <= 0.0F) {
                view.setTranslationX(translate);
            } else if ((double) position >= 0.5D) {
                view.setTranslationX(translate - (float) this.pageMargin * Math.abs(Math.abs(position) - 0.5F) / 0.5F);
            } else {
                view.setTranslationX(translate);
            }

            view.setScaleX(0.67F + scale);
            view.setScaleY(0.67F + scale);
        } else {
            view.setScaleX(0.67F);
            view.setScaleY(0.67F);
            view.setTranslationX(-this.translationDistance - (float) this.pageMargin);
        }

    }
}
