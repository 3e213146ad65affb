/*
 * On any click, shows an AgreementNotice dialog for MainActivity.instance with arguments false and
 * true; the owner and clicked view are not read.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

/**
 * 「送る」の共通クリックリスナークラス
 * <p>
 * クリック時に確認ダイアログを表示する。
 *
 */
class SendClickListener implements View.OnClickListener{
	final MainTabListener owner;
	/**
	 * 「送る」ボタンの共通クリックリスナークラスコンストラクタ
	 * @param owner 親のMainTabListenerオブジェクト
	 */
	SendClickListener(MainTabListener owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		AgreementNotice ntc = new AgreementNotice(MainActivity.instance);
		ntc.showDialog(false, true);
	}
}
