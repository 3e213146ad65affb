/*
 * Hides the soft keyboard when the search dialog of the NfcDumpSendActivity is dismissed, using
 * the window token of the focused view. Nothing happens when no view has focus.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.SearchManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchDismissListener implements SearchManager.OnDismissListener {

	final NfcDumpSendActivity activity;

	SearchDismissListener(NfcDumpSendActivity nfcDumpSendActivity) {
		activity = nfcDumpSendActivity;
	}

	@Override
	public void onDismiss() {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// hideSoftInputFromWindow needs a window token, and without a focused view there is none
		// to pass.
		if(focus == null) {
			return;
		}
		android.os.IBinder binder = focus.getWindowToken();
		imm.hideSoftInputFromWindow(binder, 0);
	}
}
