/*
 * Dialog list listener that copies the chosen entry of items into the holder's inputText. It uses
 * which directly as the array index, so items must match the list the dialog shows.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ItemSelectListener implements DialogInterface.OnClickListener {

    final CategoryClickListener holder;
    final String[] items;

    ItemSelectListener(CategoryClickListener holder, String[] items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.inputText.setText(items[which]);
    }
}
