/* Stand-in for support-dynamic-animation (not served by any registry here): a spring that moves a
 * view property towards its final position, frames handed to Android's animator. */
package android.support.animation;

import android.view.View;

public abstract class DynamicAnimation {
    public abstract static class ViewProperty {
        public abstract void setValue(View view, float value);
    }

    public static final ViewProperty TRANSLATION_Y = new ViewProperty() {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };
}
