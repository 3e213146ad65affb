package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class PremiumFreeDay10Toast implements Runnable {
	final AppHelper activity;

	PremiumFreeDay10Toast(AppHelper activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Shows msg_premium_freeday10 as a toast on AppHelper's static activity.
		Toast.makeText(AppHelper.activity, AppHelper.activity.getString(R.string.msg_premium_freeday10), 10000).show();
	}
}
