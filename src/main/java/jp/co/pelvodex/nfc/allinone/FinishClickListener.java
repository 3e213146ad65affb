/*
 * Dialog button handler that finishes the GateBusSendActivity it was built with, for any button
 * index.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final GateBusSendActivity activity;

    FinishClickListener(GateBusSendActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
