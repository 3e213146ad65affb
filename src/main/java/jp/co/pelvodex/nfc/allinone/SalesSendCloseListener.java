/*
 * Dialog click listener tied to a SalesSendActivity that discards that screen's saved data and
 * closes it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SalesSendCloseListener implements android.content.DialogInterface.OnClickListener {

	final SalesSendActivity owner;

	SalesSendCloseListener(SalesSendActivity _owner){
		owner = _owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clearSavedData() runs before finish() whichever button was pressed.
		owner.clearSavedData();
		owner.finish();
	}

}
