package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * Records agreement to the notice named by oshirase01_id. It does this for any button, whatever
 * which is.
 */
class NoticeClickListener implements DialogInterface.OnClickListener {
    /** owner */
    final NoticeDialog owner;
    
    /**
     * コンストラクタ
     * @param dialog		親
     */
    NoticeClickListener(NoticeDialog dialog) {
        owner = dialog;
    }

    /**
     * リスナ
     * @param dialog		ダイアログオブジェクト
     * @param which		ボタンID
     */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.saveAgreement(owner.activity, owner.activity.getString(R.string.oshirase01_id));
	}
}
