/*
 * Handles the decline button of the EULA dialog: it overwrites the stored agreement with an empty
 * string and then finishes the owning activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * EULA確認ダイアログのクリックリスナークラス
 * <p>
 *  同意しない場合の処理。同意の記録を消してアプリを終了する。
 *
 */
class FinishDialogListener implements DialogInterface.OnClickListener{
	final EulaDialog owner;
	/**
	 * クリックリスナークラスのコンストラクタ
	 * @param owner 親のEulaDialogオブジェクト
	 */
	FinishDialogListener(EulaDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 保存済みの同意文字列を空にする
		owner.saveAgreed(owner.activity, "");
		// アプリ終了
		owner.activity.finish();
	}
}
