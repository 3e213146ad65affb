/*
 * Shows an alert titled with the incomplete-card string, the message given at construction and an
 * OK button, building it on the static MainActivity instance rather than the field.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;

class IncompleteCardClickListener implements View.OnClickListener {
final MainActivity activity;
final String message;

IncompleteCardClickListener(MainActivity activity, String message) {
	this.activity = activity;
	this.message = message;
}

public void onClick(View view) {
	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
	builder.setCustomTitle(MainActivity.nfcReader.createTitleView(MainActivity.instance, MainActivity.instance.getString(R.string.info_incomplete_card1)));
	builder.setMessage(message);
	builder.setPositiveButton("OK", null);
	builder.show();
}
}
