/*
 * Re-enables the send button on the static StationPostTask2.activity and shows a long toast with
 * message send_msg0030. It touches views, so it has to run on the UI thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendEnableRunnable2 implements Runnable {

    final StationPostTask2 owner;

    SendEnableRunnable2(StationPostTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Button buttonSend = StationPostTask2.activity.findViewById(R.id.buttonSend);
        buttonSend.setEnabled(true);
        Toast.makeText(StationPostTask2.activity, StationPostTask2.activity.getString(R.string.send_msg0030), Toast.LENGTH_LONG).show();
    }
}
