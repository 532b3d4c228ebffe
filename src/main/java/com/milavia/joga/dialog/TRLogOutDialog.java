/*
 * Presents a logout confirmation as a full-width sheet anchored to the bottom of the screen.
 * Cancel only dismisses. Confirm signs out through the provider that matches the session's login
 * type, then clears the session, finishes the hosting activity and dismisses. The Google path
 * waits for an asynchronous sign-out task, while the other paths finish at once. show and dismiss
 * use transactions that allow state loss.
 */
package com.milavia.joga.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.milavia.components.log.Logger;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.manager.ThirdPartyLogin;
import com.milavia.joga.manager.UserSession;
import com.funny.joga.R;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class TRLogOutDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Takes no arguments; the dialog needs no configuration.
     */
    public static TRLogOutDialog newInstance() {
        TRLogOutDialog f = new TRLogOutDialog();
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("TRLogOutDialog", "onStart: ");
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchors the window to the bottom, stretches it to full width and applies the window
        // animation style.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.windowAnimations = R.style.kr;
        window.setAttributes(wlp);
        window.getAttributes();
        // A transparent window background leaves only the inflated layout visible.
        int color = ContextCompat.getColor(getActivity(), android.R.color.transparent);

        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Guards only against adding this same instance twice; no tag lookup is done here.
        if (!isAdded()) {
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                // Retry after removing any stale instance of this fragment
                try {
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logger.debug("TRLogOutDialog", "onCreateView: ");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.cd, container, false);
        TextView action_btn = (TextView) view.findViewById(R.id.u1);
        TextView cancel_btn = (TextView) view.findViewById(R.id.sy);
        action_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.sy) {
            dismiss();
        } else if (view.getId() == R.id.u1) {
            // The Google check comes first. The complete listener runs whether or not sign-out
            // succeeded, and then logs out and finishes. A cancelled task only shows a toast and
            // leaves the dialog open.
            if (UserSession.isLoginTypeTwo()) {
                ThirdPartyLogin.getGoogleSignInClient(getActivity()).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        UserSession.logout();
                        finishAndDismiss();
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        ToastUtils.showToast(getActivity(), getString(R.string.et));
                    }
                });
            } else if (UserSession.isLoginTypeOne()) {
                // The Facebook SDK logout is synchronous, so the session is cleared right away.
                LoginManager.getInstance().logOut();
                UserSession.logout();
                finishAndDismiss();
            } else {
                // Other login types have no provider session, so only the local session is
                // cleared.
                UserSession.logout();
                finishAndDismiss();
            }
        }
    }

    /**
     * Finishes the host activity before removing the dialog; getActivity must still be non-null
     * here.
     */
    private void finishAndDismiss() {
        getActivity().finish();
        dismiss();
    }
}
