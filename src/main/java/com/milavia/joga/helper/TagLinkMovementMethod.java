/*
 * Link movement that also forwards unhandled taps. When no link consumes a touch, ACTION_UP clicks
 * the View stored under the TextView's R.id.hn tag, so tapping plain text acts like tapping that
 * view.
 */
package com.milavia.joga.helper;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.funny.joga.R;

public class TagLinkMovementMethod extends LinkMovementMethod {
    private static TagLinkMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        boolean result = super.onTouchEvent(widget, buffer, event);

        if (!result){
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:

                    Object object = widget.getTag(R.id.hn);
                    if (object instanceof View){
                        ((View) object).performClick();
                    }

                    break;

            }
        }

        // The super result is returned unchanged, so forwarding the click does not mark the event
        // handled.
        return result;
    }

    public static TagLinkMovementMethod getInstance(){
        if (instance == null){
            instance = new TagLinkMovementMethod();
        }
        return instance;
    }
}
