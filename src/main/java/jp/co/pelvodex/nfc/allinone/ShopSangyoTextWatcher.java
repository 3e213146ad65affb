/*
 * Stores the category field's text in shopData.category on every edit and checks that it holds
 * only digits and semicolons.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class ShopSangyoTextWatcher implements TextWatcher {
final SalesSendActivity activity;
final EditText text;

ShopSangyoTextWatcher(SalesSendActivity activity, EditText text) {
	this.activity = activity;
	this.text = text;
}

public void afterTextChanged(Editable s){
	SpannableStringBuilder sb = (SpannableStringBuilder) text.getText();
	SalesSendActivity.shopData.category = sb.toString();

	TextView errTxt = (TextView) activity.findViewById(R.id.textShopSangyoErr);
	// For example, 12;34 hides the label and refreshes the industry indication, while 12,34 shows
	// the label and skips showIndustryIndicate. A value that activity.isEmpty reports empty counts
	// as valid.
	if (!activity.isEmpty(SalesSendActivity.shopData.category) && !SalesSendActivity.shopData.category.matches("^[0-9;]+$")) {
		errTxt.setVisibility(View.VISIBLE);
	} else {
		errTxt.setVisibility(View.GONE);

		activity.showIndustryIndicate();
	}
}

public void beforeTextChanged(CharSequence s, int start, int count, int after){
}

public void onTextChanged(CharSequence s, int start, int before, int count){
}
}
