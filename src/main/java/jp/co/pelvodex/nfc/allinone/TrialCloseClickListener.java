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
	// Agreement and settings are saved first. Only then are settings disabled and the screen
	// hidden and closed.
	activity.saveAgreement();

	activity.getSettings().save();

	activity.getSettings().setEnabled(false);
	((CoordinatorLayout) activity.findViewById(R.id.main_content)).setVisibility(View.INVISIBLE);
	activity.finish();
}
}
