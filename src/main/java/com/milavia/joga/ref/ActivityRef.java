/*
 * WeakReference to a TRBaseActivity, so holding one does not keep the activity alive; get()
 * returns null once it has been collected.
 */
package com.milavia.joga.ref;

import com.milavia.joga.activity.TRBaseActivity;

import java.lang.ref.WeakReference;

public class ActivityRef extends WeakReference<TRBaseActivity> {
    public ActivityRef(TRBaseActivity referent) {
        super(referent);
    }
}
