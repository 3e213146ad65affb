package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class PremiumFreeDay10Toast implements Runnable {
	final CardHelper activity;

	PremiumFreeDay10Toast(CardHelper activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Shows msg_premium_freeday10 as a toast on CardHelper's static activity.
		Toast.makeText(CardHelper.activity, CardHelper.activity.getString(R.string.msg_premium_freeday10), 10000).show();
	}
}
