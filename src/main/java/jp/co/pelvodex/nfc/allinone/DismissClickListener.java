/*
 * Dialog button handler that clears the static MainActivity.dumpOnly flag and dismisses the shared
 * alertDialog, doing nothing more when no dialog is set.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.dumpOnly = false;
        if(MainActivity.alertDialog != null) {
            MainActivity.alertDialog.dismiss();
        }
    }
}
