/*
 * Dialog button listener that finishes its GateSendActivity, whatever button id it receives.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class GateSendFinishListener implements DialogInterface.OnClickListener {
    final GateSendActivity activity;

    GateSendFinishListener(GateSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.finish();
    }
}
