/*
 * Shows a long toast reporting a PIN error, joining three string resources and using the static
 * CogcaHistoryTask.mainActivity for both the context and the text.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

/**
 * PIN番号の間違いをトーストで知らせる
 */
class PinErrorToast implements Runnable {
	/** owner */
	final CogcaHistoryTask owner;
	
	/**
	 * コンストラクタ
	 * @param owner		親
	 */
	PinErrorToast(CogcaHistoryTask owner) {
		this.owner = owner;
	}
	
	/**
	 * 処理
	 */
	public void run() {
		Toast
			.makeText(
			CogcaHistoryTask.mainActivity,
			CogcaHistoryTask.mainActivity.getString(R.string.text_pin_error1) +
			CogcaHistoryTask.mainActivity.getString(R.string.text_pin) + 
			CogcaHistoryTask.mainActivity.getString(R.string.text_pin_error2),
			Toast.LENGTH_LONG)
			.show();
	}
}
