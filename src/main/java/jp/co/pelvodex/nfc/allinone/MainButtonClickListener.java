/*
 * Click listener that opens the card history through MainActivity.showCardHistory.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class MainButtonClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showCardHistory();
	}
}
