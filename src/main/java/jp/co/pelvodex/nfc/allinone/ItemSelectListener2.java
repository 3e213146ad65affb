/*
 * Copies the string picked in a choice dialog into the owning VendorBrandClickListener's editText,
 * so the dialog's which index must match positions in the items array.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

// 選択処理
class ItemSelectListener2 implements DialogInterface.OnClickListener {

    ItemSelectListener2(VendorBrandClickListener owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.editText.setText(this.items[which]);
    }

    final VendorBrandClickListener owner;

    final String[] items;
}
