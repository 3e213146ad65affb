/*
 * Opens the location picker for the shop on a click, handing it the target field and the stored
 * shopData.coordinate.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class ShopPositionClickListener implements View.OnClickListener {
    final SalesSendActivity activity;
    final EditText editText;

    ShopPositionClickListener(SalesSendActivity salesSendActivity, EditText editText) {
        this.activity = salesSendActivity;
        this.editText = editText;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The static SalesSendActivity.activity is used as context, not the activity field.
        SalesSendActivity.helper.pickLocation(SalesSendActivity.activity, this.editText, SalesSendActivity.shopData.coordinate);
    }
}
