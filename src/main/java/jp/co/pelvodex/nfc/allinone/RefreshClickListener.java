/*
 * Asks the activity's ad controller to refresh its ad, and the clicked view is ignored.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener {
final MainActivity activity;

RefreshClickListener(MainActivity activity) {
	this.activity = activity;
}

public void onClick(View view) {
	activity.adController.refreshAd();
}
}
