/*
 * Shows a centred confirmation dialog with a title, an optional subtitle and one button. Callers
 * set the texts and listener before showing it. The values are copied into the views in
 * onViewCreated, so setter calls after that do not change a dialog already on screen. Pressing the
 * button calls UninstallListener.onConfirm and then removes the dialog.
 */
package com.milavia.joga.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.activity.TRBaseActivity;
import com.funny.joga.R;

public class TRUninstallDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private View rootView;
    private TextView titleView;
    private TextView confirmButton;

    private String title;
    private String subtitle;
    private String buttonText;
    private TextView subtitleView;
    private UninstallListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setListener(UninstallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background means only the layout's own shape shows. Outside
            // taps are ignored.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().setCanceledOnTouchOutside(false);
        }

        rootView = inflater.inflate(R.layout.f4, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The host must be a TRBaseActivity, whose cached display metrics give the width.
        DisplayMetrics displayMetrics = ((TRBaseActivity) getActivity()).displayMetrics;

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is the screen width minus 32 dp on each side: 1080 px at density 3 gives 1080
        // - 192 = 888 px.
        params.width = (int) (displayMetrics.widthPixels - displayMetrics.density * 32 * 2);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.tg);
        confirmButton = (TextView) rootView.findViewById(R.id.uw);

        confirmButton.setOnClickListener(this);
        // A null title leaves the text empty.
        titleView.setText(title);

        subtitleView = (TextView) rootView.findViewById(R.id.ut);
        // A null or blank subtitle hides its view with GONE, so it takes no space in the layout.
        if (!StringUtils2.isBlankOrNull(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // Blank or null button text keeps the label defined in the layout.
        if (!StringUtils2.isBlankOrNull(buttonText)) {
            confirmButton.setText(buttonText);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the dialog once with a commit that tolerates state loss. If that throws, one retry
        // removes and re-adds it in a single transaction.
        if (!isAdded()) {
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    @Override
    public void dismiss() {
        // Removes the fragment by transaction, tolerating state loss. Does nothing when it is not
        // attached.
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uw:
                if (listener != null) {
                    // The listener runs before removal; with no listener, the button only closes
                    // the dialog.
                    listener.onConfirm();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface UninstallListener {
        void onConfirm();
    }
}
