/*
 * Shows a long toast with message send_msg0021 on the static StationPostTask2.activity. As a UI
 * call, it has to run on the UI thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Toast;

class SendToastRunnable4 implements Runnable {

    final StationPostTask2 owner;

    SendToastRunnable4(StationPostTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(StationPostTask2.activity, StationPostTask2.activity.getString(R.string.send_msg0021), Toast.LENGTH_LONG).show();
    }
}
