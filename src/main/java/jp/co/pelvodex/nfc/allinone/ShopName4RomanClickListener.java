/*
 * Shows a dialog listing the macron_alphabet string array for the romaji shop name 4 field.
 * MacronInsertClickListener is handed this listener, which holds textField, and the same array,
 * and cancel only dismisses. The static SalesSendActivity.activity and SalesSendActivity.helper
 * must both be set before a click.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * マクロン参照リスナー
 */
class ShopName4RomanClickListener implements View.OnClickListener {
    final SalesSendActivity activity;
    /**
     * The field that a picked letter is meant for, reached through this listener by the item
     * handler.
     */
    final EditText textField;

    ShopName4RomanClickListener(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.textField = editText;
    }

    @Override
    public void onClick(View v) {
        // マクロン文字を選択するポップアップを表示する。
        String[] macrons = activity.getResources().getStringArray(R.array.macron_alphabet);
        // Uses the static SalesSendActivity.activity as the dialog context instead of the stored
        // activity.
        new AlertDialog.Builder(SalesSendActivity.activity).setCustomTitle(SalesSendActivity.helper.createTitleView(SalesSendActivity.activity, activity.getString(R.string.send_msg0005))).setItems(macrons, new MacronInsertClickListener(this, macrons)).setNegativeButton(activity.getString(R.string.text_cancel), null).show();
    }
}
