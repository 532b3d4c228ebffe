/*
 * Shows a rating prompt that pulses the last star of a rating bar, then reacts to the rating the
 * user picks. A five-star rating shows a thanks state and, after half a second, opens the store
 * listing and dismisses. Any lower rating shows a prompt and a feedback button that opens the
 * feedback activity. onAttach keeps the context, onCreate reads the "share" flag, onCreateView
 * sets up the window, onViewCreated wires the views and starts the pulse, and onStart sizes and
 * dims the window. show records the display in PreferenceStore before adding the fragment, and
 * handleRating cancels the shared animator and any pending store jump on every rating change.
 */
package com.milavia.joga.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.log.Logger;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.joga.activity.TRFeedbackActivity;
import com.milavia.joga.stats.event.SimpleStats;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.view.TRRatingBar;
import com.funny.joga.R;

public class TRFiveStarDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = TRFiveStarDialog.class.getSimpleName();

    private View rootView;
    private TRRatingBar ratingBar;
    private ImageView resultImageView;
    private TextView feedbackButton;
    private ImageView closeButton;
    private TextView thanksText;
    private TextView promptText;
    private View hintView;
    private View footerView;
    private int rating = 0;
    private Window dialogWindow;
    /**
     * Created in startStarAnimation, which runs from onViewCreated; handleRating cancels it
     * without a null check, so the views must be initialised before any rating arrives.
     */
    private AnimatorSet starAnimator;
    /**
     * Holds the delayed store navigation. It is non-null only between a five-star rating and the
     * next rating change, which removes it from the decor view and clears it.
     */
    private Runnable storeRunnable;
    /**
     * Stays true until the rating bar first reports a change; the close button reads it to decide
     * whether to record that the user left without rating.
     */
    private boolean ratingPending = true;
    private Context context;
    /**
     * Read from the "share" argument, defaulting to false; it only swaps the title text.
     */
    private boolean shareMode = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            shareMode = args.getBoolean("share", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window captured here is reused by onStart and by handleRating to post and cancel the
        // delayed store jump.
        dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.hp);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both flags off, neither an outside tap nor back closes the dialog; it leaves only
        // through close, feedback or the five-star path.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        rootView = inflater.inflate(R.layout.cz, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The context is the one stored in onAttach. The window gets a fixed width from a
        // dimension resource, wraps its height, and dims what lies behind it to 0.3.
        Resources resources = context.getResources();
        if (null != dialogWindow && resources != null) {
            WindowManager.LayoutParams layParam = dialogWindow.getAttributes();
            layParam.dimAmount = 0.3f;
            layParam.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(layParam);
            dialogWindow.setLayout(resources.getDimensionPixelOffset(R.dimen.g2), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initViews() {
        TextView viewTitle = (TextView) rootView.findViewById(R.id.us);
        if (shareMode) {
            viewTitle.setText(R.string.ks);
        }
        thanksText = (TextView) rootView.findViewById(R.id.tm);
        promptText = (TextView) rootView.findViewById(R.id.tn);
        // The text comes from an HTML string resource, so markup in it renders as formatting.
        thanksText.setText(Html.fromHtml(getString(R.string.f7)));

        resultImageView = (ImageView) rootView.findViewById(R.id.ik);
        closeButton = (ImageView) rootView.findViewById(R.id.ht);
        closeButton.setOnClickListener(this);
        feedbackButton = (TextView) rootView.findViewById(R.id.at);
        feedbackButton.setOnClickListener(this);
        hintView = rootView.findViewById(R.id.wr);
        footerView = rootView.findViewById(R.id.wt);

        ratingBar = (TRRatingBar) rootView.findViewById(R.id.n6);
        // The first callback clears ratingPending, so closing the dialog after any rating does not
        // record the no-action flag.
        ratingBar.setOnRatingChangeListener(new TRRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                ratingPending = false;
                handleRating(rating);
            }
        });

        // Runs last because the animation targets hintView, footerView and the rating bar's last
        // child, which must already be found.
        startStarAnimation();
    }

    /**
     * Each change first cancels the pulse, whose listener resets the views, and drops any pending
     * store jump. Re-rating from 5 to 4 within 500 ms therefore never opens the store.
     */
    private void handleRating(final int rating) {
        Logger.debug(TAG, "onRatingChange: " + rating);
        starAnimator.cancel();
        if (storeRunnable != null) {
            dialogWindow.getDecorView().removeCallbacks(storeRunnable);
            storeRunnable = null;
        }
        // For example, a rating of 5 hides the hint, footer and feedback button and shows the
        // thanks text. A 4 is tracked as "stars_4" and a 2 as "below_3". Every non-five rating
        // shows the prompt and the feedback button.
        if (rating == 5) {
            SimpleStats.trackSimple("rating_popup_stars_5");
            hintView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.GONE);
            resultImageView.setImageResource(R.drawable.lw);
            thanksText.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.GONE);
            // Give the user a moment to see the thanks state before leaving
            storeRunnable = new Runnable() {
                @Override
                public void run() {
                    ActivityNavigator.openPlayStoreListing(context);
                    dismiss();
                }
            };
            // Posting on the decor view lets handleRating cancel it with removeCallbacks on the
            // same view; the runnable opens the listing, then dismisses.
            dialogWindow.getDecorView().postDelayed(storeRunnable, 500);
        } else {
            if (rating == 4) {
                SimpleStats.trackSimple("rating_popup_stars_4");
            } else if (rating <= 3) {
                SimpleStats.trackSimple("rating_popup_stars_below_3");
            }
            resultImageView.setImageResource(R.drawable.lx);
            thanksText.setVisibility(View.GONE);
            promptText.setVisibility(View.VISIBLE);
            feedbackButton.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }
    }

    private void startStarAnimation() {
        int starViewCount = ratingBar.getChildCount();
        // Takes the child at index count-1, so the rating bar must contain at least one child and
        // that child must be an ImageView.
        final ImageView lastStar = (ImageView) ratingBar.getChildAt(starViewCount - 1);

        starAnimator = new AnimatorSet();
        // Both cancel and end reset the views, so none is left mid-scale, offset or faded.
        starAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                resetAnimationViews(lastStar);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                resetAnimationViews(lastStar);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        // Each animator plays once and repeats 5 times in reverse, so 6 passes. setDuration(500)
        // on the set applies to every child, so each pass is 500 ms and the pulse lasts about 3
        // seconds.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(lastStar, "scaleX", new float[]{0.8f, 1.2f});
        scaleXAnimator.setRepeatCount(5);
        scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(lastStar, "scaleY", new float[]{0.8f, 1.2f});
        scaleYAnimator.setRepeatCount(5);
        scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        // Moves the hint between 5 and -10 pixels vertically, in step with the star.
        ObjectAnimator scaleHintYAnimator = ObjectAnimator.ofFloat(hintView, "translationY", new float[]{5, -10});
        scaleHintYAnimator.setRepeatCount(5);
        scaleHintYAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator footerAlphaAnimator = ObjectAnimator.ofFloat(footerView, "alpha", new float[]{0.2f, 1f});
        footerAlphaAnimator.setRepeatCount(5);
        footerAlphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        // All four animators start together and share the same timing.
        starAnimator.play(scaleXAnimator).with(scaleYAnimator).with(scaleHintYAnimator).with(footerAlphaAnimator);
        starAnimator.setDuration(500);
        starAnimator.start();
    }

    private void resetAnimationViews(ImageView lastStar) {
        lastStar.setScaleX(1f);
        lastStar.setScaleY(1f);
        hintView.setTranslationY(0);
        footerView.setAlpha(1f);
    }

    /**
     * Besides the skip, this stores the show time, increments the show count (2 becomes 3) and
     * sets the five-star-shown flag. These writes happen before the commit, so they stay recorded
     * even if both commits throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing if this instance is already added or a fragment with the same tag is in
        // the given manager.
        Fragment prev = (manager != null)?manager.findFragmentByTag(tag) : null;
        if (!isAdded() && prev ==  null) {
            try {
                PreferenceStore.setLastShowTime(System.currentTimeMillis());
                int showCount = PreferenceStore.getShowCount();
                showCount ++;
                PreferenceStore.setShowCount(showCount);
                PreferenceStore.setFiveStarShow(true);
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                // Retry after removing any stale instance of this fragment
                try {
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state.
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Removes the fragment with a transaction. It does nothing when the fragment is not
        // attached, so a second call, such as the store runnable's dismiss after the user closed
        // the dialog, has no effect.
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ht:
            {
                // The no-action flag is recorded only when the dialog is closed before any rating
                // was chosen.
                if(ratingPending) {
                    PreferenceStore.setFiveStarNoAction(true);
                }
                dismiss();
            } break;
            case R.id.at:
            {
                SimpleStats.trackSimple("rating_popup_give_feedback");
                FragmentActivity activity = getActivity();
                // The activity can be null once the fragment is detached; the dialog is dismissed
                // either way.
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TRFeedbackActivity.class);
                    startActivity(intent);
                }
                dismiss();
            } break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
