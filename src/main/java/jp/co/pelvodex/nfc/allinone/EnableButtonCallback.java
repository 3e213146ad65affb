/*
 * Enables the positive button of the EULA dialog once the scrolled text reaches its bottom.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;

/**
 * EULA確認ダイアログのスクロールリスナークラス
 * <p>
 * EULA確認ダイアログのEULA表示領域でスクロールして、最下部に達したイベントを処理し、
 * EULAダイアログのボタンを押せるようにする。
 *
 */
class EnableButtonCallback implements ScrollToBottomView.OnScrollBottomListener{
	final EulaDialog owner;
	/**
	 * スクロールリスナークラスコンストラクタ
	 * @param owner 親のEulaDialogオブジェクト
	 */
	EnableButtonCallback(EulaDialog owner){
		this.owner = owner;
	}
	@Override
	public void onScrollBottom(ScrollToBottomView v) {
		// The dialog is read from EulaDialog's static field, not from the owner.
		AlertDialog dialog = EulaDialog.dialog;
		// A null dialog is skipped, so a callback before the dialog exists does nothing.
		if (dialog != null)
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	}
}
