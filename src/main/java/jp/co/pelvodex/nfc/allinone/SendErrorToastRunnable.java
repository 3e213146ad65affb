/*
 * Shows a long toast with message send_msg0030 on StationPostTask2.activity. This is the same text
 * SendEnableRunnable2 shows, but the send button is left as it is.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class SendErrorToastRunnable implements Runnable {

    final StationPostTask2 owner;

    SendErrorToastRunnable(StationPostTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(StationPostTask2.activity, StationPostTask2.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
