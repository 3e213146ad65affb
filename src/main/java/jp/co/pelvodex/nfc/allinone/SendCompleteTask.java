/*
 * Runnable that re-enables the send button on the BusGateTask's activity and shows the
 * send_msg0030 message as a long toast. Android requires these view changes to run on the UI
 * thread.
 */
package jp.co.pelvodex.nfc.allinone;

import android.widget.Button;
import android.widget.Toast;

class SendCompleteTask implements Runnable {
    final BusGateTask task;

    SendCompleteTask(BusGateTask busGateTask) {
        this.task = busGateTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        ((Button) this.task.activity.findViewById(R.id.buttonSend)).setEnabled(true);
        Toast.makeText(this.task.activity, this.task.activity.getString(R.string.send_msg0030), 1).show();
    }
}
