/*
 * Handles a click that asks to use coins. When the reader reports a coin status above zero, it
 * only shows a long Snackbar and stops. Otherwise it opens a confirm dialog that states the
 * current coin amount, and its OK button passes control to a DialogConfirmListener built with this
 * listener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class CoinButtonListener implements View.OnClickListener {
	final MainActivity activity;
	CoinButtonListener(MainActivity a) {
		activity = a;
	}
	@Override
	public void onClick(final View view) {
		// Any positive status blocks the dialog, and only zero or a negative value lets it open.
		if(MainActivity.nfcReader.getCoinStatus() > 0) {
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.msg_coin_msg4), Snackbar.LENGTH_LONG)
				.setAction("Action", null)
				.show();
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(MainActivity.instance);
		View dialogView = inflater.inflate(R.layout.dialog_coin, null);
		TextView messageView = (TextView) dialogView.findViewById(R.id.coinMessage);
		// The two resource strings and the amount are joined before Html.fromHtml, so markup in
		// the resources is rendered around the number.
		messageView.setText(Html.fromHtml(activity.getString(R.string.msg_coin_use1) +
				MainActivity.nfcReader.getCoinAmount() +
				activity.getString(R.string.msg_coin_use2)));
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.instance);
		alertDialogBuilder.setCustomTitle(MainActivity.nfcReader.createTitleView(MainActivity.instance, activity.getString(R.string.text_kakunin)));
		alertDialogBuilder.setPositiveButton("OK",
				new DialogConfirmListener(this));
		// A null listener means Cancel only closes the dialog.
		alertDialogBuilder.setNegativeButton(activity.getString(R.string.text_cancel), null);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.show();
	}
}
