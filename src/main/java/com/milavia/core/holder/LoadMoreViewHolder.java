/*
 * Footer row for a paged list. It looks up a circular progress view and a text view in the item
 * view, and updateLoadMoreState decides whether the spinner shows and which message the text gets.
 * Message strings are read through the application from AppState.
 */
package com.milavia.core.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavia.components.utils.AppState;
import com.milavia.core.AppResources;
import com.milavia.core.view.TRCircleProcessBarView;

public class LoadMoreViewHolder extends BaseViewHolder {

	    private Context context;
	    private TextView moreText;
	    private TRCircleProcessBarView progressView;

	    public LoadMoreViewHolder(View itemView, Context context) {
	        super(itemView);
	        this.context = context;
	        initViews();
	    }

	    private void initViews() {
	        	        // itemView must contain both the viewMore and tvMore ids; findViewById
	        	        // would otherwise return null and the first call on that field would
	        	        // throw.
	        	        progressView = (TRCircleProcessBarView) itemView.findViewById(AppResources.IdRes.viewMore);

	        progressView.setProgressColor(android.support.v4.content.ContextCompat.getColor(AppState.getApplication(), AppResources.ColorRes.color_757575));
	        progressView.setCircleBackgroundEnabled(false);

	        moreText = (TextView) itemView.findViewById(AppResources.IdRes.tvMore);
	    }

	    /**
	     * The spinner shows only when there is no network and more data may still come. Example:
	     * hasNetwork=false, noMore=false, state=4 shows the spinner with the no-network text;
	     * hasNetwork=true, noMore=false, state=1 hides the spinner and shows the loading text.
	     */
	    public void updateLoadMoreState(boolean hasNetwork, int state, boolean noMore) {
	        if (hasNetwork || noMore) {
	            progressView.setVisibility(View.GONE);
	            // When nothing more can load, state is forced to 0, so the text is hidden whatever
	            // state was passed.
	            int i = noMore ? 0 : state;
	            setMoreTextByState(moreText, i);

	        } else {
	            progressView.setVisibility(View.VISIBLE);
	            setMoreTextByState(moreText, state);

	        }

	    }

		// state 0 hides the text, states 1 to 5 show the matching message
		private void setMoreTextByState(TextView textView, int state) {
	        if (state == 0) {
	            textView.setVisibility(View.GONE);
	            textView.setText("");
	        } else {
	            // Values other than 0 to 5 make the text visible but keep whatever text it already
	            // had.
	            textView.setVisibility(View.VISIBLE);
	            if (state == 1) {
	                textView.setText(AppState.getApplication().getString(AppResources.StringRes.loadmore_runing));
	            } else if (state == 2) {
	                textView.setText(AppState.getApplication().getString(AppResources.StringRes.loadmore_more_meme));
	            } else if (state == 3) {
	                textView.setText(AppState.getApplication().getString(AppResources.StringRes.loadmore_no_more));
	            } else if (state == 4) {
	                textView.setText(AppState.getApplication().getString(AppResources.StringRes.loadmore_no_network));
	            } else if (state == 5) {
	                textView.setText(AppState.getApplication().getString(AppResources.StringRes.loadmore_more_no_network));
	            }
	        }
	    }

}
