/* Stand-in for support-dynamic-animation (not served by any registry here): a spring that moves a
 * view property towards its final position, frames handed to Android's animator.
 * The motion is a damped spring of unit mass, stepped a millisecond at a time; it ends once both
 * the distance to the final position and the speed are below a pixel. */
package android.support.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class SpringAnimation extends DynamicAnimation {
    private static final long MAX_DURATION_MS = 10000;
    private final View view;
    private final ViewProperty property;
    private final float finalPosition;
    private final SpringForce spring = new SpringForce();
    private float startValue;
    private float startVelocity;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.finalPosition = finalPosition;
    }

    public SpringForce getSpring() {
        return spring;
    }

    public SpringAnimation setStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public SpringAnimation setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public void start() {
        final float[] state = {startValue, startVelocity};
        final long[] steppedTo = {0};
        final double omega = Math.sqrt(spring.stiffness);
        property.setValue(view, startValue);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MAX_DURATION_MS);
        animator.addUpdateListener(a -> {
            long now = a.getCurrentPlayTime();
            for (; steppedTo[0] < now; steppedTo[0]++) {
                double displacement = state[0] - finalPosition;
                double acceleration = -spring.stiffness * displacement - 2 * spring.dampingRatio * omega * state[1];
                state[1] += (float) (acceleration / 1000.0);
                state[0] += state[1] / 1000f;
            }
            boolean settled = Math.abs(state[0] - finalPosition) < 1f && Math.abs(state[1]) < 1f;
            property.setValue(view, settled ? finalPosition : state[0]);
            if (settled) {
                a.cancel();
            }
        });
        animator.start();
    }
}
