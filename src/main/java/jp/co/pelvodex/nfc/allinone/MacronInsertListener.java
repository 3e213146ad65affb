package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class MacronInsertListener implements DialogInterface.OnClickListener {
    final ShopName3RomanClickListener owner;

    final String[] items;

    MacronInsertListener(ShopName3RomanClickListener owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    public void onClick(DialogInterface dialog, int item) {
        // Appends to shop3r wherever the cursor is, while the field replaces its selection; both
        // change on every pick.
        SalesSendActivity.shopData.shop3r += this.items[item];

        int start = owner.editText.getSelectionStart();
        int end = owner.editText.getSelectionEnd();
        // With no selection start equals end, so the item is inserted at the cursor.
        owner.editText.getText().replace(start, end, this.items[item]);
    }
}
