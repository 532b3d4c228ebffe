/*
 * A Runnable that holds its Completion only through a WeakReference, so a queued task does not
 * keep the target alive. When run, it calls onComplete if the target still exists, and does
 * nothing if the target has already been garbage-collected.
 */
package com.milavia.components.utils;

import com.milavia.components.e.Completion;

import java.lang.ref.WeakReference;

public class WeakTaskRunnable implements Runnable {
    private WeakReference<Completion> targetRef;

    public WeakTaskRunnable(Completion target) {
        this.targetRef = new WeakReference<>(target);
    }

    public void run() {
        Completion target = this.targetRef != null ? this.targetRef.get() : null;
        if (target != null) {
            target.onComplete();
        }
    }
}
