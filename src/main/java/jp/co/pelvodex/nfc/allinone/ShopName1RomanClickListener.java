/*
 * On click, opens a list dialog of the macron_alphabet strings, titled with send_msg0005 through
 * helper.createTitleView. The dialog is built on the static SalesSendActivity.activity, while the
 * activity field supplies resources and strings, and the chosen item is handled by
 * ChoiceInsertListener2, which is given this listener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ShopName1RomanClickListener implements View.OnClickListener {
    final SalesSendActivity activity;
    final EditText editText;

    ShopName1RomanClickListener(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onClick(View v) {
        // The same items array goes to ChoiceInsertListener2, which indexes it by the chosen
        // position; Cancel has no listener.
        String[] items = this.activity.getResources().getStringArray(R.array.macron_alphabet);
        // Every click reads the array again and builds a new dialog and ChoiceInsertListener2.
        new AlertDialog.Builder(SalesSendActivity.activity).setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, this.activity.getString(R.string.send_msg0005))).setItems(items, new ChoiceInsertListener2(this, items)).setNegativeButton(this.activity.getString(R.string.text_cancel), null).show();
    }
}
