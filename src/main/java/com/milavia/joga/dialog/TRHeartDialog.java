/*
 * Shows a message built from a user's name and formatted like count, with OK and close buttons
 * that both dismiss it. setUserEntry must be called before the view is created, because
 * onCreateView reads the entry directly. onStart gives the window a fixed height, and on the first
 * draw a pre-draw listener makes it taller for each line the message wraps onto. onAttach stores
 * the context that onStart uses for resources.
 */
package com.milavia.joga.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.milavia.components.entry.TRUserEntry;
import com.milavia.components.utils.MiscUtils;
import com.funny.joga.R;

public class TRHeartDialog extends DialogFragment implements View.OnClickListener {

    private Window dialogWindow;
    private Context context;
    private TextView messageText;

    /**
     * Must be set through setUserEntry before onCreateView runs; its name and like count fill the
     * message.
     */
    TRUserEntry userEntry;

    public void setUserEntry(TRUserEntry userEntry) {
        this.userEntry = userEntry;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        dialogWindow = getDialog().getWindow();
        if (getDialog() != null && getDialog().getWindow() != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }

        final View root = inflater.inflate(R.layout.ck, container, false);

        TextView textOk = (TextView) root.findViewById(R.id.s1);
        View buttonClose = root.findViewById(R.id.h7);
        textOk.setOnClickListener(this);
        buttonClose.setOnClickListener(this);

        messageText = (TextView) root.findViewById(R.id.s4);
        String name = userEntry.getUserName();
        String likeCount = MiscUtils.formatCountDecimal(userEntry.getLikes());
        // The template takes the name first, then the like count, as formatted by MiscUtils.
        messageText.setText(String.format(getString(R.string.fv), name, likeCount));
        // Grow the dialog height once for every extra line of the message
        messageText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                messageText.getLineCount();
                if (messageText.getLineCount() > 1) {
                    // For example, with a root height of 300 px and three lines of 40 px, the
                    // height becomes 300 + 2 × 40 = 380. This overrides the fixed height set in
                    // onStart.
                    int d = root.getHeight() + (messageText.getLineCount() - 1) * messageText.getLineHeight();
                    dialogWindow.setLayout(dialogWindow.getAttributes().width, d);
                }
                messageText.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Resources resources = context.getResources();
        if (null != dialogWindow && resources != null) {
            WindowManager.LayoutParams layParam = dialogWindow.getAttributes();
            layParam.dimAmount = 0.3f;
            layParam.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(layParam);
            // Keeps the current width and sets the starting height from a dimension resource,
            // before the pre-draw listener adjusts it.
            dialogWindow.setLayout(dialogWindow.getAttributes().width, resources.getDimensionPixelOffset(R.dimen.fk));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the add when this instance is already added or the manager holds a fragment under
        // the same tag.
        Fragment prev = (manager != null)?manager.findFragmentByTag(tag) : null;
        if (!isAdded() && prev ==  null) {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h7:
            case R.id.s1:
                dismiss();
                break;
        }
    }
}
