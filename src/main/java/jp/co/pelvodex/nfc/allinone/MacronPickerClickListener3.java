package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the macron_alphabet strings as a list. InsertTextDialogClickListener handles the choice
 * using the same array. Cancel just closes the dialog.
 */
class MacronPickerClickListener3 implements View.OnClickListener {

	final HistorySendActivity activity;
	final EditText editText;

	MacronPickerClickListener3(HistorySendActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		final String[] items = activity.getResources().getStringArray(R.array.macron_alphabet);

		AlertDialog.Builder b1 = new AlertDialog.Builder(HistorySendActivity.activity).setCustomTitle(
				HistorySendActivity.helper.createTitleView(HistorySendActivity.activity, activity.getString(R.string.send_msg0005)));

		b1.setItems(items, new InsertTextDialogClickListener(this, items));
		b1.setNegativeButton(activity.getString(R.string.text_cancel), null);
		b1.show();
	}
}
