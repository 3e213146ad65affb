/*
 * Handles a pick in a choice dialog. The chosen string is appended to the shared static station's
 * name2Roma, and it also replaces the owner field's current selection.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ChoiceInsertListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final MacronPickerClickListener owner;

    ChoiceInsertListener(MacronPickerClickListener paramOwner, String[] paramArrayOfString) {
        this.owner = paramOwner;
        this.choices = paramArrayOfString;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        GateBusSendActivity.StationInfo localStationInfo = GateBusSendActivity.station;
        localStationInfo.name2Roma = (localStationInfo.name2Roma + this.choices[paramInt]);
        // When the selection is empty, start equals end and the replace becomes an insert at the
        // cursor.
        int i = this.owner.text.getSelectionStart();
        int j = this.owner.text.getSelectionEnd();
        this.owner.text.getText().replace(i, j, this.choices[paramInt]);
    }
}
