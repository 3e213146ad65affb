package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ShowSentToast implements Runnable {
	final CardBalanceTask task;

	ShowSentToast(CardBalanceTask param) {
		task = param;
	}

	@Override
	public void run() {
		// Reads the static CardBalanceTask.mainActivity, which must be set before this runs.
		Toast.makeText(CardBalanceTask.mainActivity,
				CardBalanceTask.mainActivity.getString(R.string.send_msg0030),
				Toast.LENGTH_LONG).show();
	}
}
