/*
 * Spinner listener for the issuer choice on the sales screen. For manaca and PASMO cards it
 * updates the shared button flag, refreshes the send button and stores the selected issuer in
 * SalesSendActivity.shopData. Other cards only clear the flag.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;

class TransitCardSelectListener
implements AdapterView.OnItemSelectedListener {

final CardTypeSelectedListener issuerListener;

TransitCardSelectListener(final CardTypeSelectedListener _issuerListener) {
	issuerListener = _issuerListener;
}

// スピナー項目をタップしたときのイベント
@Override
public void onItemSelected(AdapterView<?> parent,
							   View view,
							   int position,
							   long id) {

	// 交通系以外はクリアして終わり
	if(!(SalesSendActivity.shopData.cardName.equals("manaca") ||
		 SalesSendActivity.shopData.cardName.equals("PASMO"))) {
		SalesSendActivity.buttonFlags.disabledOpe0 = false;
		return;
	}

	// 駅ボタンの有効化チェック
	if(position == 0) {
		SalesSendActivity.buttonFlags.disabledOpe0 = true;
	}
	else {
		SalesSendActivity.buttonFlags.disabledOpe0 = false;
	}

	// 駅名ボタンの表記を変える
	issuerListener.activity.updateSendButton();

	try {
		if(SalesSendActivity.shopData.cardName.equals("manaca")) {
			SalesSendActivity.shopData.issuer =
				(String)issuerListener.manacaItems.getItem(position);
		}
		else {
			SalesSendActivity.shopData.issuer =
				(String)issuerListener.pasmoItems.getItem(position);
		}
	}
	catch(IndexOutOfBoundsException ex) {
		if(SalesSendActivity.shopData.cardName.equals("manaca")) {
			SalesSendActivity.shopData.issuer = (String)issuerListener.manacaItems.getItem(0);
		}
		else {
			SalesSendActivity.shopData.issuer = (String)issuerListener.pasmoItems.getItem(0);
		}
	}
}

@Override
public void onNothingSelected(AdapterView<?> arg0) {

}

}
