/*
 * When the field loses focus, corrects the card name for one case: a TENCARD read whose card name
 * is the literal "?????" and whose brand name equals a fixed value. The name is replaced, the
 * card-type spinner is rebuilt from its array resource and set to the new name, and a message
 * reports the inferred name.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

class VendorBrandFocusListener implements View.OnFocusChangeListener {

	final SalesSendActivity activity;

	VendorBrandFocusListener(SalesSendActivity param) {
		activity = param;
	}

	@Override
	public void onFocusChange(View v, boolean b) {
		if (!b) {
			if (SalesSendActivity.cardType == SalesSendActivity.CardType.TENCARD
					&& SalesSendActivity.shopData.cardName.equals("?????")
					&& SalesSendActivity.shopData.brandName.equals("acure")) {
				SalesSendActivity.shopData.cardName = "Suica";
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
						MainActivity.instance, R.array.sales_cards, R.layout.activity_sales_spinnter_item);
				adapter.setDropDownViewResource(R.layout.activity_sales_spinnter_dropdown);
				Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerCardType);
				spinner.setAdapter(adapter);
				// getPosition looks up the replaced name in the resource array and returns -1 if
				// the name is not listed there.
				int pos = adapter.getPosition(SalesSendActivity.shopData.cardName);
				spinner.setSelection(pos);
				SalesSendActivity.helper.showMessage(SalesSendActivity.shopData.cardName + " " + activity.getString(R.string.text_suitei));
			}
		}
	}
}
