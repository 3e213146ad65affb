/*
 * On any click, builds a NoticeManager2 for MainActivity.instance and shows its notice; neither
 * the owner nor the clicked view is consulted.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;

/**
 * メインメニューのクリックリスナークラス
 *
 */
class MainMenuClickListener2 implements View.OnClickListener{
	final MainTabListener owner;
	/**
	 * クリックリスナークラスコンストラクタ
	 * @param owner 親オブジェクト
	 */
	MainMenuClickListener2(MainTabListener owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		NoticeManager2 nm = new NoticeManager2(MainActivity.instance);
		nm.showNotice();
	}
}
