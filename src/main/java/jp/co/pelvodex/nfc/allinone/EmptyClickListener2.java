/*
 * Dialog button listener whose onClick is empty, so a press adds no action of its own; it only
 * keeps the PastHistoryDialog it was given.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class EmptyClickListener2 implements DialogInterface.OnClickListener {

    final PastHistoryDialog activity;

    EmptyClickListener2(PastHistoryDialog dialog) {
        activity = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
