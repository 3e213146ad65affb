/*
 * Popup-menu handler for a nearby shop group. Item id 0 opens a map at shop.location. Any id n
 * from 1 up shows the information dialog for stop n-1, e.g. id 2 shows shop.stops.get(1).
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

class ShopMenuItemClickListener2 implements PopupMenu.OnMenuItemClickListener {

final NearbyShopItemClickListener itemListener;

final CardData.ShopGroup shop;


ShopMenuItemClickListener2(final NearbyShopItemClickListener _itemListener,
						  final CardData.ShopGroup _shop) {
	itemListener = _itemListener;
	shop = _shop;
}

@Override
public boolean onMenuItemClick(MenuItem item) {

	int menuIndex = item.getItemId();
	if(menuIndex == 0) { // 地図
        // 地図アプリの起動
        Uri uri = Uri.parse("geo:" + shop.location + "?z=19&q=" + shop.location);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        MainActivity.nfcReader.openMap(NearbyShopActivity.activity, i);
	}
	else if(menuIndex-1 < shop.stops.size()) {
		CardData.BusStop station = shop.stops.get(menuIndex-1);
		new StationInfoDialog(NearbyShopActivity.activity,
																	  MainActivity.cardReader,
																	  station).showInfoDialog();
	}

	// Every click is reported as handled, including ids past the end of the stop list.
	return true;
}

}
