/*
 * On a dialog button click, records agreement by calling the sales dialog's saveAgreed with its
 * activity and the traincard_sales_id string.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SalesIdClickListener implements DialogInterface.OnClickListener {
	final TrainCardSalesDialog salesDialog;

	SalesIdClickListener(TrainCardSalesDialog param) {
		salesDialog = param;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		salesDialog.saveAgreed(salesDialog.activity, salesDialog.activity.getString(R.string.traincard_sales_id));
	}
}
