/*
 * When the field loses focus, has SalesSendActivity normalize shopData.termRegiTermNumPos and then
 * writes that value back into the field, so the field shows the normalized text.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class TermRegiPosFocusListener implements View.OnFocusChangeListener {

	final SalesSendActivity activity;
	final EditText text;
	
	TermRegiPosFocusListener(SalesSendActivity p, EditText t) {
		this.activity = p;
		this.text = t;
	}
	
	public void onFocusChange(View v, boolean hasFocus) {

		if(hasFocus) return;
		activity.normalizeTermRegiTermNumPos();
		text.setText(SalesSendActivity.shopData.termRegiTermNumPos);
	}

}
