/*
 * Shows the macron_alphabet strings as a pick list and hands the choice to ChoiceInsertListener
 * together with this listener and the same array.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/// マクロン記号一覧を表示する
class MacronPickerClickListener implements View.OnClickListener {

    /// データ
    final GateBusSendActivity activity;

    /// テキスト欄
    final EditText text;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    MacronPickerClickListener(GateBusSendActivity actv, EditText edit) {
        activity = actv;
        text = edit;
    }

    @Override
    public void onClick(View v) {
        // The array is read afresh on each tap, and ChoiceInsertListener gets this same array, so
        // a chosen index refers to it.
        String[] macron = this.activity.getResources().getStringArray(R.array.macron_alphabet);
        // The dialog is built on the static GateBusSendActivity.activity, while strings come from
        // the stored activity; Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(GateBusSendActivity.activity)
                .setCustomTitle(MainActivity.nfcReader.createTitleView(
                        GateBusSendActivity.activity, activity.getString(R.string.send_msg0005)))
                .setItems(macron,
                        new ChoiceInsertListener(this, macron))
                .setNegativeButton(activity.getString(R.string.text_cancel), null)
                .show();
    }

}
