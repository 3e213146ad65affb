/*
 * Runnable showing premium_pre_msg_700 as a long toast (duration 1) on AuthTask's static activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class PremiumPreToast implements Runnable {
	final AuthTask activity;

	PremiumPreToast(AuthTask activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(AuthTask.activity, AuthTask.activity.getString(R.string.premium_pre_msg_700), 1).show();
	}
}
