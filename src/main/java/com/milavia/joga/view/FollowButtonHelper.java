package com.milavia.joga.view;

import android.view.View;
import android.widget.TextView;

import com.funny.joga.R;

/**
 * Shows a user's follow status on a follow button and plays its tap animation. Status: 1 followed,
 * 2 not followed, 3 friends (both follow), 4 the user is me (no button).
 */
public class FollowButtonHelper {
    private static final FollowButtonHelper instance = new FollowButtonHelper();

    public static FollowButtonHelper getInstance() {
        return instance;
    }

    public void setFollowState(int status, View button) {
        if (button == null) {
            return;
        }
        button.setVisibility(status == 4 ? View.GONE : View.VISIBLE);
        boolean following = status == 1 || status == 3;
        button.setSelected(following);
        // A button is a text view, or a layout whose first child is its label.
        View label = button instanceof android.view.ViewGroup ? ((android.view.ViewGroup) button).getChildAt(0) : button;
        if (label instanceof TextView) {
            ((TextView) label).setText(status == 3 ? R.string.follow_friends : following ? R.string.f9 : R.string.follow_none);
        }
    }

    /** A short press-in and spring-back on the tapped button. */
    public void playAnimation(final View button) {
        if (button == null) {
            return;
        }
        button.animate().scaleX(0.85f).scaleY(0.85f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }
}
