/*
 * Adds the first space-separated word of the picked code to the shop's semicolon-separated
 * category list, then shows a sorted copy of that list in the parent's text view.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SalesCodeItemListener implements DialogInterface.OnClickListener {
final RouteOptionListener owner;
final String[] codes;

SalesCodeItemListener(RouteOptionListener owner, String[] codes) {
this.owner = owner;
this.codes = codes;
}

public void onClick(DialogInterface dialog, int which) {
	String code[] = codes[which].split(" ", 0);

	if (!SalesSendActivity.shopData.category.isEmpty()) {
		SalesSendActivity.ShopData data = SalesSendActivity.shopData;
		data.category += ";";
	}

	SalesSendActivity.ShopData data = SalesSendActivity.shopData;
	data.category += code[0];

	// ソートして並べなおす。
	String tmpCategories[] = SalesSendActivity.shopData.category.split(";");
	// The sort is lexical and keeps duplicates, and only the display is sorted: adding "B" to
	// "C;A" stores "C;A;B" but shows "A;B;C".
	java.util.Arrays.sort(tmpCategories);

	String categories = "";
	for (String category: tmpCategories) {
		if (!categories.isEmpty()) {
			categories += ";";
		}
		categories += category;
	}

	owner.outer.outer.parent.text.setText(categories);
}
}
