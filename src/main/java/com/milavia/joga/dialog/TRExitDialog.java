/*
 * Confirmation dialog whose title, message, optional checkbox and two buttons are configured
 * through the nested Builder, which hands its values to the constructor. onCreateView inflates the
 * layout and keeps the window, onViewCreated binds the texts and hides empty parts, and onStart
 * sizes and dims the window. Each button calls its listener, if one was set, and then dismisses;
 * the checkbox forwards its changes to a separate listener.
 */
package com.milavia.joga.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.funny.joga.R;

public class TRExitDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private String title, message, positiveText, negativeText, checkBoxText;
    private TextView titleView, messageView, positiveView, negativeView;
    private CheckBox checkBox;
    private NegativeListener negativeListener;
    private PositiveListener positiveListener;
    private CheckedChangeListener checkedListener;

    private Window window;
    private View rootView;

    /**
     * Used when the framework re-creates the fragment; an instance made this way has every text
     * and listener null, so the title and checkbox are hidden, the message is empty and the
     * buttons keep the layout's texts.
     */
    public TRExitDialog() {
    }

    /**
     * Copies every Builder value; nothing goes into the arguments Bundle, so these values exist
     * only on this instance.
     */
    @SuppressLint("ValidFragment")
    public TRExitDialog(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.positiveText = builder.positiveText;
        this.negativeText = builder.negativeText;
        this.checkBoxText = builder.checkBoxText;
        this.negativeListener = builder.negativeListener;
        this.positiveListener = builder.positiveListener;
        this.checkedListener = builder.checkedListener;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.window = this.getDialog().getWindow();
        if (this.window != null) {
            this.window.setBackgroundDrawableResource(R.color.hp);
        }
        this.rootView = inflater.inflate(R.layout.cf, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindViews();
    }

    /**
     * Width is the R.dimen.fs size in pixels and height wraps the content, with the screen behind
     * dimmed to 30%; skipped when no window was found.
     */
    @Override
    public void onStart() {
        super.onStart();
        Resources resources = this.context.getResources();
        if (this.window != null && resources != null) {
            WindowManager.LayoutParams windowParams = this.window.getAttributes();
            windowParams.dimAmount = 0.3f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            this.window.setAttributes(windowParams);
            int width = resources.getDimensionPixelOffset(R.dimen.fs);
            this.window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * A null or empty checkbox text or title hides that view. Button texts replace the layout
     * defaults only when non-empty, and both buttons show in capitals. The message is set
     * unconditionally, so null leaves it blank.
     */
    private void bindViews() {
        titleView = (TextView) this.rootView.findViewById(R.id.ti);
        messageView = (TextView) this.rootView.findViewById(R.id.tg);
        checkBox = (CheckBox) this.rootView.findViewById(R.id.b_);
        positiveView = (TextView) this.rootView.findViewById(R.id.tf);
        positiveView.setOnClickListener(this);
        positiveView.setAllCaps(true);
        negativeView = (TextView) this.rootView.findViewById(R.id.th);
        negativeView.setAllCaps(true);
        negativeView.setOnClickListener(this);
        if (TextUtils.isEmpty(checkBoxText)) {
            this.checkBox.setVisibility(View.GONE);
        }
        this.checkBox.setText(checkBoxText);
        if (TextUtils.isEmpty(title)) {
            this.titleView.setVisibility(View.GONE);
        }
        this.titleView.setText(title);

        if (!TextUtils.isEmpty(negativeText)) {
            this.negativeView.setText(negativeText);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            this.positiveView.setText(positiveText);
        }

        this.messageView.setText(message);
        // The listener is checked on each change, so without one the checkbox simply toggles.
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged2(buttonView, isChecked);
                }
            }
        });
    }

    /**
     * Skipped when already added; commitAllowingStateLoss avoids an exception after the host saved
     * its state, and if the commit still throws, one remove-and-add retry follows and a second
     * failure is only logged.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the fragment through its own transaction instead of the default dismissal, and does
     * nothing when it is detached.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * View tf is the positive button and th the negative one; the listener runs before the dialog
     * is removed, and taps on other views are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tf) {
            if (this.positiveListener != null) {
                this.positiveListener.onPositive();
            }
            this.dismiss();
        } else if (id == R.id.th) {
            if (this.negativeListener != null) {
                this.negativeListener.onNegative();
            }
            this.dismiss();
        }
    }

    public interface NegativeListener {
        void onNegative();
    }

    public interface CheckedChangeListener {
        void onCheckedChanged2(CompoundButton buttonView, boolean isChecked);
    }

    public interface PositiveListener {
        void onPositive();
    }

    /**
     * Collects optional settings with chainable setters; anything left unset stays null, which
     * bindViews treats as empty and the click and check handlers skip. Each build call returns a
     * new dialog with the values held at that moment.
     */
    public static class Builder {

        private String title, message, positiveText, negativeText, checkBoxText;
        private NegativeListener negativeListener;
        private PositiveListener positiveListener;
        private CheckedChangeListener checkedListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCheckBoxText(String checkBoxText) {
            this.checkBoxText = checkBoxText;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNegativeListener(NegativeListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveListener(PositiveListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setCheckedListener(CheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        public TRExitDialog build() {
            return new TRExitDialog(this);
        }


    }
}
