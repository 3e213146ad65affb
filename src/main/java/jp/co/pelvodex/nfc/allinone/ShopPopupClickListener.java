/*
 * Opens a popup menu anchored to the clicked button with a map item (id 100) and a nearby shop
 * search item (id 101); their clicks go to a ShopMenuItemClickListener that keeps the same view.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * 近くのお店メニューをクリックした時に呼ばれるリスナークラス
 * <p>
 * ボタンを押した時にメニューを表示し、その中の項目を選択時に対応した処理を実行する。
 *
 */
class ShopPopupClickListener implements View.OnClickListener{
	final StationInfoDialog host;
	/**
	 * クリックリスナーのコンストラクタ
	 * @param dialog 親のダイアログのオブジェクト
	 */
	ShopPopupClickListener(StationInfoDialog dialog){
		this.host = dialog;
	}
	@Override
	public void onClick(View view) {
		PopupMenu popup = new PopupMenu(host.activity, view);
		// メニュー項目追加
		Menu menu = popup.getMenu();
		MenuItem item;
		menu.add(Menu.NONE, 100, Menu.NONE, "\uD83D\uDDFE "+ host.activity.getString(R.string.text_googlemap));
		menu.add(Menu.NONE, 101, Menu.NONE, host.formatter.formatTitle(host.activity.getString(R.string.label_shopsrch)));
		popup.setOnMenuItemClickListener(new ShopMenuItemClickListener(this, view));
		// 近くのお店の項目が利用できない場合の処理
		if (!host.formatter.isEnabled(AppHelper.TrainType.EXPRESS_TRAIN)){
			item = menu.findItem(101);
			if (item != null){
				item.setEnabled(false);
				item.setTitle(host.formatter.formatTitle(host.activity.getString(R.string.label_shopsrch))+"\uD83D\uDCB0");
			}
		}
		// The menu is shown only after the item state is settled.
		popup.show();
	}
}
