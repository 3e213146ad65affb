/*
 * Shows the same AgreementNotice dialog as the send button, built on MainActivity.instance with
 * arguments false and true, whichever view was clicked.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

/**
 * 送信要求の共通クリックリスナークラス
 * <p>
 * クリック時に確認ダイアログを表示する。
 *
 */
class SendRequestClickListener implements View.OnClickListener{
	final MainTabListener owner;
	/**
	 * 「送信要求」ボタンの共通クリックリスナークラスコンストラクタ
	 * @param owner 親のMainTabListenerオブジェクト
	 */
	SendRequestClickListener(MainTabListener owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		AgreementNotice ntc = new AgreementNotice(MainActivity.instance);
		ntc.showDialog(false, true);
	}
}
