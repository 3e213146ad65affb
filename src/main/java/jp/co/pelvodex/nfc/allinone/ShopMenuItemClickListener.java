/*
 * Acts on the two items of the nearby shop popup. Item 100 builds a geo URI from the position
 * string stored in StationInfoDialog.buttonValues under the clicked button's view id and hands it
 * to the map opener. Item 101 shows a spinner progress dialog if none exists yet, then posts an
 * intent for NearbyShopActivity carrying that same position from a new thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * 近くのお店メニューのメニュー項目クリックリスナークラス
 *
 */
class ShopMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
	final ShopPopupClickListener shopList;
	final View view;
	/**
	 * 近くのお店メニュー項目クリックリスナークラスのコンストラクタ
	 * @param list 親のメニュークリックリスナーオブジェクト
	 * @param view メニューを開いたボタンのビュー
	 */
	ShopMenuItemClickListener(ShopPopupClickListener list, View view){
		this.shopList = list;
		this.view = view;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String uri;
		switch (item.getItemId()){
			case 100:
				// Google Map起動のintent投入
				uri = "geo:" + StationInfoDialog.buttonValues[view.getId()] + "?z=17&q=" + StationInfoDialog.buttonValues[view.getId()];
				if (!shopList.host.isBlank(uri)) {
					Uri geo = Uri.parse(uri);
					Intent i = new Intent(Intent.ACTION_VIEW, geo);
					MainActivity.nfcReader.openMap(shopList.host.activity, i);
				}
				break;
			case 101:
				// Intent Activity設定の上、投入
				Intent intent = new Intent(shopList.host.activity, NearbyShopActivity.class);
				intent.putExtra("position", StationInfoDialog.buttonValues[view.getId()]);		// 緯度経度
				// プログレスダイアログ開始
				if (MainActivity.progressDialog == null){
					MainActivity.progressDialog = new ProgressDialog(shopList.host.activity);
					MainActivity.progressDialog.setMessage(shopList.host.activity.getString(R.string.info_searching));
					MainActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					MainActivity.progressDialog.setIndeterminate(false);
					MainActivity.progressDialog.show();
				}
				// インテント投入
				new Thread(new IntentPostRunnable(this,intent)).start();
				break;
		}
		// True is returned for every item, so the click counts as handled.
		return true;
	}
}
