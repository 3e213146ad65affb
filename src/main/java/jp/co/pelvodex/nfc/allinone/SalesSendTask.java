/*
 * Opens SalesSendActivity from the main activity and, when finishAfter is set, calls
 * showTabs(false) after requesting the start.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;

class SalesSendTask implements Runnable {
final MainActivity activity;
final boolean finishAfter;

SalesSendTask(MainActivity activity, boolean finishAfter) {
	this.activity = activity;
	this.finishAfter = finishAfter;
}

public void run() {
	Intent intent = new Intent(activity, SalesSendActivity.class);
	activity.startActivity(intent);

	if (finishAfter) {
		activity.showTabs(false);
	}
}
}
