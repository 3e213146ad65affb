/*
 * After a terminal is picked from the item dialog, reveals the terminal fields on the owner's
 * activity, fills maker and model name from the chosen item, and clears the other four fields.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.EditText;

/// ターミナル選択された後に実行する
class TerminalSelectListener implements ItemDialogHelper.ItemChosenListener {

    /// 親
    final TermIcrwTypeAClickListener owner;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    TerminalSelectListener(TermIcrwTypeAClickListener v) {
        owner = v;
    }

    /**
     * which indexes items directly, so it must be in range; clearing the four other fields drops
     * values left from an earlier pick.
     */
    @Override
    public void onItemChosen(ItemDialogHelper.DialogItem[] items, int which) {
        // 表示データを用意する
        owner.activity.showTermIcrwFields();
        ((EditText)owner.activity.findViewById(R.id.editTermIcrwMaker)).setText(items[which].detail);
        ((EditText)owner.activity.findViewById(R.id.editTermIcrwModelName)).setText(items[which].note);
        ((EditText)owner.activity.findViewById(R.id.editTermIcrwProdNo)).setText("");
        ((EditText)owner.activity.findViewById(R.id.editTermIcrwYobi)).setText("");
        ((EditText)owner.activity.findViewById(R.id.editTermIcrwSoftMaker)).setText("");
        ((EditText)owner.activity.findViewById(R.id.editTermIcrwSoftName)).setText("");
    }

}
