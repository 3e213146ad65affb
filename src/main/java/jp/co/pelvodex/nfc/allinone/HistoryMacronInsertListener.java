/*
 * Handles a pick from a list of strings. It appends the chosen string to the destination station's
 * romanized name in HistorySendActivity.history and clears its sub name. It also puts the same
 * string into the holder's text field over the current selection.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class HistoryMacronInsertListener implements DialogInterface.OnClickListener {
    final MacronPickerListener holder;

    final String[] items;

    HistoryMacronInsertListener(MacronPickerListener holder, String[] items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        HistorySendActivity.history.toStation.name1Roma += items[item];
        HistorySendActivity.history.toStation.name1RomaSub = "";

        int start = holder.inputText.getSelectionStart();
        int end = holder.inputText.getSelectionEnd();
        holder.inputText.getText().replace(start, end, items[item]);
    }
}
