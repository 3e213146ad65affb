/*
 * Puts the macron chosen in a list dialog into the shop name text field and also appends it to the
 * stored shop4r value.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/**
 * マクロン選択肢選択リスナー
 */
class MacronInsertClickListener implements DialogInterface.OnClickListener {
    final ShopName4RomanClickListener owner;
    /**
     * Indexed by the dialog's which, so its order must match the items shown in the list.
     */
    final String[] macrons;

    MacronInsertClickListener(ShopName4RomanClickListener ownerListener, String[] macrons2) {
        this.owner = ownerListener;
        this.macrons = macrons2;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        // 選択されたマクロン文字をテキストに挿入する。

        // 保持データにマクロンを追加する。
        SalesSendActivity.shopData.shop4r += macrons[which];

        // テキストにマクロンを追加する。
        int start = owner.textField.getSelectionStart();
        int end = owner.textField.getSelectionEnd();
        // With no selection, start equals end and the macron goes in at the cursor; with a
        // selection, for example 2 to 4, those two characters are replaced by it.
        owner.textField.getText().replace(start, end, macrons[which]);
    }
}
