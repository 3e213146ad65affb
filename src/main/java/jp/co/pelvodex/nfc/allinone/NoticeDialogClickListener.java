/*
 * Dialog click handler that, whichever button is pressed, saves agreement to the notice named by
 * oshirase04_id through the host's saveAgreement.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/* store agreement for notice when clicked */
class NoticeDialogClickListener implements DialogInterface.OnClickListener {
	final NoticeAgreementHelper host;

	NoticeDialogClickListener(NoticeAgreementHelper host_) {
		host = host_;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		host.saveAgreement(host.activity, host.activity.getString(R.string.oshirase04_id));
	}
}
