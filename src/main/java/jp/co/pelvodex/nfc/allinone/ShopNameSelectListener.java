/*
 * Offers a kana syllabary list for choosing a shop name and leaves the pick to
 * SalesSendDialogClickListener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ShopNameSelectListener implements View.OnClickListener {
	final SalesSendActivity activity;
	/**
	 * The database helper and the four inputs are not used here. The listener hands itself to
	 * SalesSendDialogClickListener, which can reach them as package-visible fields.
	 */
	final SalesShopDbHelper helper;
	final EditText firstInput;
	final EditText secondInput;
	final EditText thirdInput;
	final EditText fourthInput;

	ShopNameSelectListener(SalesSendActivity activity_, SalesShopDbHelper helper_,
			EditText firstInput_, EditText secondInput_, EditText thirdInput_, EditText fourthInput_) {
		activity = activity_;
		helper = helper_;
		firstInput = firstInput_;
		secondInput = secondInput_;
		thirdInput = thirdInput_;
		fourthInput = fourthInput_;
	}

	@Override
	public void onClick(View v) {
		// The item listener gets no copy of this array, only this object and the index of the
		// picked entry.
		String[] items = activity.getResources().getStringArray(R.array.jpn_kana_syllabary);

		AlertDialog.Builder builder = new AlertDialog.Builder(SalesSendActivity.activity);
		builder.setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, activity.getString(R.string.send_msg0625)))
		.setItems(items, new SalesSendDialogClickListener(this))
		.setNegativeButton(activity.getString(R.string.text_cancel), null)
		.show();
	}
}
