package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * ボタンを押されたときの動作
 */
class EmptyClickListener implements DialogInterface.OnClickListener {
	/** owner */
	final PastHistoryDialog owner;
	
	/**
	 * コンストラクタ
	 * @param dialog		親
	 */
	EmptyClickListener(PastHistoryDialog dialog) {
		owner = dialog;
	}
	
    /**
     * リスナ(何もしない)
     * @param dialog		ダイアログオブジェクト
     * @param which		ボタンID
     */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
