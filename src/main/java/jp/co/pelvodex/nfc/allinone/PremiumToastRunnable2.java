package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

/**
 * Shows the long premium notice toast through the static FormSubmitTask activity, not through owner.
 */
class PremiumToastRunnable2 implements Runnable {
    final FormSubmitTask owner;

    PremiumToastRunnable2(FormSubmitTask owner) {
        this.owner = owner;
    }

	@Override
	public void run() {
		Toast.makeText(FormSubmitTask.activity, FormSubmitTask.activity.getString(R.string.premium_pre_msg_300), Toast.LENGTH_LONG).show();
	}
}
