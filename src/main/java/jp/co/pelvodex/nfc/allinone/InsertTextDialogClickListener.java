/*
 * Dialog click handler that inserts the chosen string into the owner's edit text, replacing the
 * current selection, and appends the same string to the static history's romanized departure name.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

// 文字列を挿入するダイアログのクリックリスナー
class InsertTextDialogClickListener implements DialogInterface.OnClickListener {
    final MacronPickerClickListener3 owner;
    final String[] items;

    // コンストラクタ
    InsertTextDialogClickListener(MacronPickerClickListener3 owner, String[] items) {
        super();

        this.owner = owner;
        this.items = items;
    }

    // 項目を選択したときの処理
    @Override
    public void onClick(DialogInterface dialog, int position) {
        // 英字表記に選択文字列を追加
        HistorySendActivity.history.fromStation.name1Roma += items[position];
        // The sub field is reset whenever the main romanized name grows.
        HistorySendActivity.history.fromStation.name1RomaSub = "";

        // カーソル開始位置、終了位置を取得
        int start = owner.editText.getSelectionStart();
        // With no selection, start equals stop, so replace inserts at the cursor.
        int stop = owner.editText.getSelectionEnd();

        // カーソル位置の文字列を置換
        owner.editText.getText().replace(start, stop, items[position]);
    }
}
