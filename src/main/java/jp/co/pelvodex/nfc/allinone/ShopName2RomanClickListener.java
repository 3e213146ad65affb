/*
 * Offers a list of macron letters for the second shop name on a click. A pick is handled by
 * InsertTextClickListener3, which gets this listener and the same items array.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ShopName2RomanClickListener implements View.OnClickListener {

	final SalesSendActivity activity;
	final EditText inputText;

	ShopName2RomanClickListener(SalesSendActivity activity, EditText inputText) {
		this.activity = activity;
		this.inputText = inputText;
	}

	@Override
	public void onClick(View view) {

		String[] items = activity.getResources().getStringArray(R.array.macron_alphabet);

		// The dialog is built on the static SalesSendActivity.activity. Cancel has no listener, so
		// it only closes the dialog.
		new AlertDialog.Builder(SalesSendActivity.activity)
				.setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, activity.getString(R.string.send_msg0005)))
				.setItems(items, new InsertTextClickListener3(this, items))
				.setNegativeButton(activity.getString(R.string.text_cancel), null).show();

	}

}
