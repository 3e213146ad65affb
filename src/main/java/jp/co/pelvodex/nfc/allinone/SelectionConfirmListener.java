/*
 * Confirms a choice from a dialog: it dismisses the dialog first, then hands the owner's items and
 * the index fixed at construction to the owner's selectedItem callback.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SelectionConfirmListener implements DialogInterface.OnClickListener {
    final ImageDialogClickListener owner;
    final int index;

    SelectionConfirmListener(ImageDialogClickListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.owner.selectedItem.onItemChosen(this.owner.items, index);
    }
}
