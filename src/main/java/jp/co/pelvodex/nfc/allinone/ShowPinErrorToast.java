/*
 * Shows a long toast on CardBalanceTask's static mainActivity, joining the pin_error1,
 * kakunin_code and pin_error2 strings in that order; mainActivity must be set first.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class ShowPinErrorToast implements Runnable {
	final CardBalanceTask task;

	ShowPinErrorToast(CardBalanceTask param) {
		task = param;
	}

	@Override
	public void run() {
		Toast.makeText(CardBalanceTask.mainActivity,
				CardBalanceTask.mainActivity.getString(R.string.text_pin_error1) +
						CardBalanceTask.mainActivity.getString(R.string.text_kakunin_code) +
						CardBalanceTask.mainActivity.getString(R.string.text_pin_error2),
				Toast.LENGTH_LONG).show();
	}
}
