package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;

/* open google play store application */
class PlayStoreOpenListener implements DialogInterface.OnClickListener {
	final PremiumMenuListener host;

	PlayStoreOpenListener(PremiumMenuListener host_) {
		host = host_;
	}

	/**
	 * Fetches the Play Store app's launch intent by package name and starts it from the host's
	 * licenseActivity. Without the Play Store app there is nothing to open.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = host.licenseActivity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
		if (intent != null) {
			host.licenseActivity.startActivity(intent);
		}
	}
}
