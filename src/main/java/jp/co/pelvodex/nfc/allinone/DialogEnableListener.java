/*
 * Enables the positive button of EulaHelper.eulaDialog once the scroll view reaches the bottom,
 * and does nothing while that dialog is null.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;

class DialogEnableListener implements ScrollToBottomView.OnScrollBottomListener {
	final EulaHelper holder;

	DialogEnableListener(EulaHelper holder) {
		this.holder = holder;
	}

	@Override
	public void onScrollBottom(ScrollToBottomView dialog) {
		if (EulaHelper.eulaDialog != null) {
			EulaHelper.eulaDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}

}
