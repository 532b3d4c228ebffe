/*
 * Picks drawables and colors for themed items: a four-entry drawable cycle indexed by position,
 * and a color chosen by which drawable is used.
 */
package com.milavia.joga.helper;

import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

public class ThemeResources {
    public static int getColorForDrawable(int drawableId) {
        // Drawables di, i6 and dv take the second color; du and every other id take d4.
        if (drawableId != R.drawable.di && drawableId != R.drawable.i6 && drawableId != R.drawable.dv) {
            return TRApplication.getInstance().getResources().getColor(R.color.d4);
        } else {
            return TRApplication.getInstance().getResources().getColor(2131099987);
        }
    }

    public static int getCyclicDrawable(int idx) {
        int[] aryDrawables = {R.drawable.di, R.drawable.du, R.drawable.dv, R.drawable.i6};

        // Indexes wrap, so idx 5 gives 5 % 4 = 1, which is du. A negative idx passes the first
        // check, indexing throws, and the catch falls through to R.color.cy.
        try {
            if (idx < aryDrawables.length) {
                return aryDrawables[idx];
            }
            return aryDrawables[idx % aryDrawables.length];
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return R.color.cy;
    }
}
