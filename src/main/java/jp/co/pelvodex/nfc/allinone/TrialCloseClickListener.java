package jp.co.pelvodex.nfc.allinone;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

class TrialCloseClickListener implements android.view.View.OnClickListener {
final TrialmodeActivity activity;

TrialCloseClickListener(TrialmodeActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(View view) {
	// The agreement is saved first, before the action bar and layout are hidden and the activity
	// finishes.
	activity.saveAgreement();

	activity.getSupportActionBar().hide();

	activity.getSupportActionBar().setShowHideAnimationEnabled(false);
	((CoordinatorLayout) activity.findViewById(R.id.main_content)).setVisibility(View.INVISIBLE);
	activity.finish();
}
}
