/*
 * Dialog button listener that clears the owning TrainCardSalesDialog's checkBox, whatever button
 * index it is attached to.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class UncheckOnClickListener implements DialogInterface.OnClickListener {

    UncheckOnClickListener(TrainCardSalesDialog owner) {
        this.owner = owner;
    }

    // リスナー
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.owner.checkBox.setChecked(false);
    }

    final TrainCardSalesDialog owner;
}
