/*
 * Hosts TRNewUserAccountFragment in container lb and passes the intent bundle to it as arguments.
 */
package com.milavia.joga.activity;

import android.os.Bundle;

import com.milavia.joga.fragment.TRNewUserAccountFragment;
import com.funny.joga.R;

public class TRNewUserAccountActivity extends TRBaseActivity {

	TRNewUserAccountFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTransparentStatusBar(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e6);
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up instead of being added again; commitAllowingStateLoss lets the add go through even
		// after state was saved.
		if (savedInstanceState != null) {
			fragment = (TRNewUserAccountFragment) getSupportFragmentManager().findFragmentById(R.id.lb);
		}
		if (fragment == null) {
			fragment = new TRNewUserAccountFragment();
			fragment.setArguments(getIntentBundle());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.lb, fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
