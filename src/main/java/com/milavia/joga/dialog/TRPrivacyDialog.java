/*
 * Shows the policy text with two character ranges turned into links that open the GDPR address
 * through ACTION_VIEW. The address comes from PreferenceStore, or from a string resource when the
 * stored value is blank. Taps on accept and cancel go only to the listeners the host set. show and
 * dismiss add and remove the fragment with state-loss-tolerant transactions.
 */
package com.milavia.joga.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.view.URLSpanNoUnderline;
import com.funny.joga.R;

/**
 * Policy dialog that cannot be dismissed by back or outside touch. Closing is left to the
 * listeners for accept and cancel, which the host sets before showing it.
 */
public class TRPrivacyDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Either listener may be null, and its button then does nothing on click.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private TextView policyTextView;

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //let background transparent
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window may not exist yet at this point, so the transparent background is applied
            // only when both the dialog and its window are present.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCancelable(false);
        View view = inflater.inflate(R.layout.cl, container, false);
        try {
            TextView acceptTextView = view.findViewById(R.id.s1);
            View cancelButton = view.findViewById(R.id.h7);

            acceptTextView.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            policyTextView = view.findViewById(R.id.s2);

            String gdprUrl = PreferenceStore.getGdprUrl();
            // A blank or null stored URL falls back to the string resource.
            if (StringUtils2.isBlankOrNull(gdprUrl)) {
                gdprUrl = getString(R.string.fl);
            }

            // Copies the layout's text into a Spannable so link spans can be attached to it.
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(policyTextView.getText());
            URLSpanNoUnderline urlSpan = new URLSpanNoUnderline(gdprUrl);
            URLSpanNoUnderline urlSpan2 = new URLSpanNoUnderline(gdprUrl);

            // A final copy lets both anonymous listeners open the same address.
            final String url = gdprUrl;

            urlSpan.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

            urlSpan2.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });


            // The spans cover characters 753–766 and 870–883 of the layout text (the end index is
            // exclusive). If the text is shorter, setSpan throws and the catch below skips the
            // rest, so the text shows with no links and no movement method.
            spannable.setSpan(urlSpan, 753, 767, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(urlSpan2, 870, 884, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            policyTextView.setText(spannable);
            // Without LinkMovementMethod the TextView would not deliver taps to the spans.
            policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // failures while building the policy links are ignored
        }
        return view;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentManager fragmentManager = manager;
        Fragment fragment = null;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        }
        if (!isAdded() && fragment == null) {
            try {
                manager.beginTransaction()
                        .add(this, tag)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    manager.beginTransaction()
                            .remove(this)
                            .add(this, tag)
                            .commitAllowingStateLoss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.s1:
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                break;
            case R.id.h7:
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                break;
        }
    }
}
