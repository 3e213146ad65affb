/*
 * A button listener that opens a list dialog of the macron_alphabet strings, titled with
 * send_msg0005, and passes the chosen item to GateBusInsertClickListener along with the same
 * array; Cancel only closes the dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class MacronAlphabetClickListener3 implements View.OnClickListener {
    final GateBusSendActivity activity;
    final EditText text;

    MacronAlphabetClickListener3(GateBusSendActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

	@Override
	public void onClick(View v) {
		String[] mAerons = this.activity.getResources().getStringArray(R.array.macron_alphabet);
		// The dialog is built on the static GateBusSendActivity.activity, while strings come from
		// the stored activity.
		new AlertDialog.Builder(GateBusSendActivity.activity)
				.setCustomTitle(MainActivity.nfcReader.createTitleView(GateBusSendActivity.activity,
						this.activity.getString(R.string.send_msg0005)))
				.setItems(mAerons,	new GateBusInsertClickListener(this, mAerons))
				.setNegativeButton(this.activity.getString(R.string.text_cancel), null)
				.show();
	}
}
