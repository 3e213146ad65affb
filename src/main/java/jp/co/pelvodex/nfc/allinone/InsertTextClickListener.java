/*
 * Dialog list handler that inserts the chosen label into the owner's text field, replacing any
 * selection or inserting at the cursor when none is selected. It also appends the label to
 * name2Roma of HistorySendActivity.history.fromStation.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class InsertTextClickListener implements DialogInterface.OnClickListener
{
    final MacronAlphabetClickListener owner;
    final String [] labels;
    InsertTextClickListener ( MacronAlphabetClickListener owner, String [] labels )
    {
        this.owner = owner;
        this.labels = labels;
    }

    @Override
    public void onClick ( DialogInterface dialog, int which )
    {
        HistorySendActivity.HistoryData.StationInfo station = HistorySendActivity.history.fromStation;
        station.name2Roma += labels [ which ];
        int start = owner.text.getSelectionStart ();
        int end = owner.text.getSelectionEnd ();
        owner.text.getText ().replace ( start, end, labels [ which ] );
    }
}
