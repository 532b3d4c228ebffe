/*
 * Decides whether to show the five-star rating dialog, using counters and timestamps kept in
 * PreferenceStore. maybeShowRatingOnOpen counts app opens and offers the dialog while it has never
 * been shown. maybeShowRatingOnShare counts shares and re-offers it only after an earlier showing
 * got no action. Both compare whole elapsed hours from millisToHours against a threshold.
 */
package com.milavia.joga.helper;

import android.os.Bundle;
import android.text.format.DateUtils;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.stats.event.SimpleStats;
import com.milavia.joga.dialog.TRFiveStarDialog;

/**
 * Prompting user to rate us
 */
public class RatingPrompter {
    public static void maybeShowRatingOnOpen(TRBaseActivity activity) {
        // Sets the me-post-down counter to 1 only while it is still 0; later calls leave it
        // unchanged.
        if (PreferenceStore.getMePostDownCount() == 0) {
            PreferenceStore.setMePostDownCount(PreferenceStore.getMePostDownCount() + 1);
        }

        int count = PreferenceStore.getPostDownCount();
        int finalCount = count + 1;
        PreferenceStore.setPostDownCount(finalCount);

        boolean isFiveStarShow = PreferenceStore.isFiveStarShow();

        // Qualifies from the second counted open on, while the dialog has not been shown; this
        // method itself does not record that it was shown.
        if (finalCount >= 2 && !isFiveStarShow) {
            long lastStart = PreferenceStore.getLastStartApp();
            long currentTime = System.currentTimeMillis();
            long diffInMs = currentTime - lastStart;
            long diffInHr = millisToHours(diffInMs);
            // Shows only at 48 or more whole hours since the stored last start; 47.9 hours
            // truncates to 47 and is skipped.
            if (!(diffInHr < 48)) {
                SimpleStats.trackSimple("rating_popup_show");
                TRFiveStarDialog dialogFragment = new TRFiveStarDialog();
                dialogFragment.show(activity.getSupportFragmentManager(), "five_star");
            }
        }
    }

    public static void maybeShowRatingOnShare(TRBaseActivity activity) {
        boolean isShow = PreferenceStore.isFiveStarShow();
        // Share counting only starts after the dialog was shown and the no-action flag is set.
        if (isShow && PreferenceStore.isFiveStarNoAction()) {
            int this_show = PreferenceStore.getShowCount();
            int this_final_rate = PreferenceStore.getPostShareCount();
            final int newShowCount = this_final_rate + 1;
            PreferenceStore.setPostShareCount(newShowCount);

            // Needs at least three counted shares, fewer than two prior showings, and 72 whole
            // hours since the last show time.
            if (newShowCount >= 3 && this_show < 2) {
                long this_noAction_rate = PreferenceStore.getLastShowTime();
                long currentTime = System.currentTimeMillis();
                long diffInMs = currentTime - this_noAction_rate;
                long diffInHr = millisToHours(diffInMs);

                if (!(diffInHr < 72)) {
                    SimpleStats.trackSimple("rating_popup_show");
                    TRFiveStarDialog dialogFragment = new TRFiveStarDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("share", true);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(activity.getSupportFragmentManager(), "five_star");
                }
            }
        }
    }

    /**
     * Integer division truncates, so 7,199,999 ms gives 1 hour, and a negative difference gives
     * zero or less, which stays under both thresholds.
     */
    public static long millisToHours(long millis) {
        return millis / DateUtils.HOUR_IN_MILLIS;
    }
}
