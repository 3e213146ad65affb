package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/////////////////////////////////////////////////////////////
// 券売機設置事業者選択メニュー
//
class VendorBrandClickListener implements View.OnClickListener{
	final SalesSendActivity activity;
	final EditText editText;

	VendorBrandClickListener(SalesSendActivity activity, EditText editText){
		this.activity = activity;
		this.editText = editText;
	}

	public void onClick( View v) {
        // リスト表示
        final String[] vendors = activity.getResources().getStringArray(R.array.vending_machine_vendor);
        // The dialog is built on the static SalesSendActivity.activity and helper; the activity
        // field only supplies strings and the vendor array.
        new AlertDialog.Builder(SalesSendActivity.activity)
                .setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, activity.getString(R.string.send_msg0903)))
                .setItems(vendors, new ItemSelectListener2(this, vendors))
                .setNegativeButton(activity.getString(R.string.text_cancel), null)
                .show();
    }
}
