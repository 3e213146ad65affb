package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

/**
 * Shows the long premium notice toast through the static PremiumHelper context, not through owner.
 */
class PremiumToastRunnable2 implements Runnable {
    final PremiumHelper owner;

    PremiumToastRunnable2(PremiumHelper owner) {
        this.owner = owner;
    }

	@Override
	public void run() {
		Toast.makeText(PremiumHelper.context, PremiumHelper.context.getString(R.string.premium_pre_msg_300), Toast.LENGTH_LONG).show();
	}
}
