/*
 * Enables the buttons of the static AgreementNotice.dialog once a ScrollToBottomView reports
 * reaching its end. The positive button is always enabled, and the negative button only when
 * hasNegative was passed as true.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class NoticeScrollListener implements ScrollToBottomView.OnScrollBottomListener {

	final AgreementNotice dialogHolder;
	final boolean hasNegative;

	NoticeScrollListener(AgreementNotice tg, boolean b){
		dialogHolder = tg;
		hasNegative = b;
	}

	@Override
	public void onScrollBottom(ScrollToBottomView dialog) {
		// When no dialog is held at that moment, reaching the bottom changes nothing.
		if(AgreementNotice.dialog != null){
			// 確認ダイアログ上のボタンを有効にする
			AgreementNotice.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			if(hasNegative){
				AgreementNotice.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
			}
		}

	}

}
