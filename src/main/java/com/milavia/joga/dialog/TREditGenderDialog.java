/*
 * Bottom-anchored choice dialog with two options and a cancel view; a tap on either option reports
 * a fixed type, subtype and string resource to the listener given through setListener, then
 * dismisses. onCreateView inflates and wires the views, and onStart, which runs afterwards, sizes
 * the window and plays the slide-in animation on the inflated root.
 */
package com.milavia.joga.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.milavia.joga.activity.TRBaseActivity;
import com.funny.joga.R;

public class TREditGenderDialog extends DialogFragment implements View.OnClickListener {

    private View cancelView;
    private TextView maleOption, femaleOption;

    private OnGenderSelectedListener listener;
    private View rootView;
    private TRBaseActivity activity;

    /**
     * The host must be a TRBaseActivity; any other context makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (TRBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.db);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM | Gravity.START);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 144 dp in pixels: at density 2.0 this gives 288 px, and the int cast drops any
            // fraction.
            lp.height = (int) (144 * getResources().getDisplayMetrics().density);
            window.setAttributes(lp);
        }
        this.startEntryAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.d8, container, false);
        maleOption = (TextView) this.rootView.findViewById(R.id.sj);
        maleOption.setOnClickListener(this);
        femaleOption = (TextView) this.rootView.findViewById(R.id.s8);
        femaleOption.setOnClickListener(this);
        cancelView = this.rootView.findViewById(R.id.rz);
        cancelView.setOnClickListener(this);
        return this.rootView;
    }

    /**
     * Both options call onSelected with type 16, subtype 0 and a string resource id (fp for view
     * sj, fo for view s8). The listener is not null-checked, so setListener must be called before
     * either option can be tapped.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sj) {
            listener.onSelected(16, 0, R.string.fp);
            dismiss();
        } else if (v.getId() == R.id.s8) {
            listener.onSelected(16, 0, R.string.fo);
            dismiss();
        } else if (v.getId() == R.id.rz) {
            dismiss();
        }
    }

    /**
     * Returns early when onCreateView has not inflated the root yet.
     */
    private void startEntryAnimation() {
        if (this.rootView == null) {
            return;
        }
        // Starts one full own height below its final position and moves up to it while fading in,
        // over 200 ms with deceleration; fillAfter keeps the end state once it finishes.
        Animation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);

        Animation alphaAnim = new AlphaAnimation(0f, 1f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnim);
        animationSet.addAnimation(alphaAnim);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);

        this.rootView.startAnimation(animationSet);
    }

    public void setListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGenderSelectedListener {
        void onSelected(int type, int subType, Object value);

    }

}
